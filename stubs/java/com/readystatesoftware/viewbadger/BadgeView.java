// Stand-in for android-viewbadger's BadgeView: a small label shown over a corner of a target view,
// which show() wraps in a FrameLayout in the target's place.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private View target;
    private int position = 2;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, AttributeSet attrs) {
        // This stub never sets a background, so a shown badge is white text on whatever lies
        // beneath it; android-viewbadger gives a badge that has no background a red rounded one
        // when it is shown.
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        setVisibility(GONE);
    }

    public BadgeView(Context context, View target) {
        this(context, (AttributeSet) null);
        this.target = target;
    }

    /** 1 top left, 2 top right (default), 3 bottom left, 4 bottom right, 5 centre of the target. */
    public void setBadgePosition(int position) {
        this.position = position;
    }

    /** Distance in pixels from the target's side and from its top or bottom edge. */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    public void show() {
        if (target != null && getParent() == null) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, badgeParams());
        }
        setVisibility(VISIBLE);
    }

    private FrameLayout.LayoutParams badgeParams() {
        int gravity;
        switch (position) {
        case 1:
            gravity = Gravity.LEFT | Gravity.TOP;
            break;
        case 3:
            gravity = Gravity.LEFT | Gravity.BOTTOM;
            break;
        case 4:
            gravity = Gravity.RIGHT | Gravity.BOTTOM;
            break;
        case 5:
            gravity = Gravity.CENTER;
            break;
        default:
            gravity = Gravity.RIGHT | Gravity.TOP;
            break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (position != 5) {
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        }
        return params;
    }
}
