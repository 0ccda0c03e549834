/*
 * Builds a header bar by inflating its layout into itself, with a title and a right-hand button.
 * Clicks on that button are forwarded to whatever IMainHead listener is currently set.
 * setOnRightItemClick also controls the button's visibility.
 */
package com.velneto.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneto.app.R;

/**
 * 页面头部：居中标题，右侧按钮（设置监听后才显示）点击回调 IMainHead.onRightItemClick.
 */
public class MainHead extends RelativeLayout implements View.OnClickListener {
    private TextView tv_title;
    private Button btn_right;
    private IMainHead mainHeadListener;

    public MainHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default header color is applied only when the layout gave no background, so a
        // background set in XML wins.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.main_head_bg));
        }
        // Inflating with this as root adds the layout's views as children, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_main_head, this);
        tv_title = (TextView) findViewById(R.id.main_head_tv_title);
        btn_right = (Button) findViewById(R.id.main_head_btn_right);
        btn_right.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        tv_title.setText(resId);
    }

    public void setOnRightItemClick(IMainHead listener) {
        this.mainHeadListener = listener;
        // A null listener hides the button with GONE, so it takes no space.
        btn_right.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (mainHeadListener != null) {
            mainHeadListener.onRightItemClick();
        }
    }

    public interface IMainHead {
        void onRightItemClick();
    }
}
