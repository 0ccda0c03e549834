/*
 * Shows short and long toasts from text or string resources. The centered and top variants share a
 * private helper that only adds setGravity before showing.
 */
package com.velneto.app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 功能：提示信息
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        // getText keeps any styling in the resource, which getString would drop.
        show(context, context.getText(resId));
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    // 屏幕中间显示
    public static void showCenter(Context context, CharSequence text) {
        show(context, text, Gravity.CENTER);
    }

    public static void showCenter(Context context, int resId) {
        showCenter(context, context.getText(resId));
    }

    // 屏幕上方显示
    public static void showTop(Context context, CharSequence text) {
        show(context, text, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private static void show(Context context, CharSequence text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Offsets of 0,0 place the toast right at the gravity position; TOP | CENTER_HORIZONTAL
        // puts it at the top middle.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
