/*
 * Wraps a PopupWindow that shows a ListView from the login_popwindow layout as a dropdown under an
 * anchor view. Callers build it with a size, attach an adapter and item-click listener, then call
 * show. The window closes on outside touches or through dismiss.
 */
package com.velneto.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velneto.app.R;

/**
 * 客制化 下列选择框
 */

public class CustomSpinnerWindow {
    private PopupWindow pop;
    private ListView listview;

    @SuppressLint("InflateParams")
    public CustomSpinnerWindow(Context context, int width, int height, boolean fouceable) {
        super();
        // 加载弹出窗体的布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view's only container is the popup itself.
        View form = inflater.inflate(R.layout.login_popwindow, null);
        // 获取ListView对象
        listview = (ListView) form.findViewById(R.id.pop_lv);
        // 创建一个PopupWindow窗口，宽高由参数指定
        pop = new PopupWindow(form, width, height, fouceable);
        // 设置允许在外点击消失
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
    }

    public void show(View dropDownView) {
        // Drops below the anchor with a 1-pixel vertical offset and no horizontal shift.
        pop.showAsDropDown(dropDownView, 0, 1);
    }

    public void dismiss() {
        // Checking isShowing makes repeated dismiss calls a no-op.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * The adapter and listener can be set after show; the ListView updates in place.
     */
    public void setDataAdapter(BaseAdapter adapter) {
        this.listview.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listview.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.pop.setOnDismissListener(listener);
    }
}
