/*
 * Catches finger-up touches on the left or right compound drawable and reports them to a listener
 * instead of the text field. All other touches go to EditText as usual.
 */
package com.velneto.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带图标的输入框：点击左右两侧的 compound drawable 时回调 DrawableClickListener.
 */
public class CustomEditText extends EditText {
    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null 时不再响应图标点击
     */
    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so the down and move events still reach EditText.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The array order is left, top, right, bottom, so index 2 is right and 0 is left.
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            // getCompoundPaddingRight includes the drawable and its padding, so the whole
            // right-edge strip counts as a hit. With a width of 300 and 48 px of padding, any x
            // from 252 up counts.
            if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
                clickListener.onClick(DrawablePosition.RIGHT);
                // Returning true consumes the up event, so the field does not also treat it as a
                // tap on the text.
                return true;
            }
            if (drawables[0] != null && x <= getCompoundPaddingLeft()) {
                clickListener.onClick(DrawablePosition.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public enum DrawablePosition {
        LEFT, RIGHT
    }

    public interface DrawableClickListener {
        void onClick(DrawablePosition target);
    }
}
