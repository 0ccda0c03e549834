/*
 * Navigation helpers. Both activity starters route through one method that adds
 * FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity, and replace puts a fragment swap on
 * the back stack.
 */
package com.velneto.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 功能：界面跳转工具
 */
public class AppUtil {

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, new Intent(context, cls));
    }

    /**
     * 从非Activity的Context启动时补上NEW_TASK
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android throws when an activity is started from a non-Activity context without
            // NEW_TASK, so the flag is added here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 用浏览器打开地址
     */
    public static void startBrowse(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 替换容器中的Fragment，返回键回到替换前；界面被盖住（已保存状态）时也照样替换
     */
    public static void replace(FragmentManager fm, int containerId, Fragment fragment) {
        // addToBackStack(null) adds an unnamed entry, so Back pops this replace.
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but the change can be
        // lost if state is later restored.
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
