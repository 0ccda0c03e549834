/*
 * A vertical, centered layout built in code: an indeterminate ProgressBar above a TextView whose
 * text setPageTips sets from a string resource.
 */
package com.velneto.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面加载中：转圈和提示文字.
 */
public class LoadingWidget extends LinearLayout {
    private TextView tv_tips;

    public LoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        tv_tips = new TextView(context);
        // The text stays empty until setPageTips is called.
        addView(tv_tips);
    }

    public void setPageTips(int resId) {
        tv_tips.setText(resId);
    }
}
