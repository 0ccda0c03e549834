/*
 * A TextView for the page tip strip; when the layout sets no background it applies the default
 * strip background and text color and centers the text, otherwise it leaves all three as the
 * layout set them.
 */
package com.velneto.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.velneto.app.R;

/**
 * 页面顶部提示条（无网络、有新消息等），文字由 UILogic.showPageTips 设置.
 * 布局未设背景时用默认的提示条颜色.
 */
public class PageTipsWidget extends TextView {

    public PageTipsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.page_tips_bg));
            setTextColor(getResources().getColor(R.color.page_tips_text));
            setGravity(Gravity.CENTER);
        }
    }
}
