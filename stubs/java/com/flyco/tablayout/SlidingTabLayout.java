// Stand-in for FlycoTabLayout's SlidingTabLayout: one tab per page title of a ViewPager, an
// indicator line that follows the pager, and an unread badge per tab.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_NORMAL = 0xFF666666;
    private final Paint indicatorPaint = new Paint();
    private float indicatorHeight;
    private ViewPager pager;
    private int scrollPosition;
    private float scrollOffset;

    /**
     * The attrs go only to LinearLayout here, whereas FlycoTabLayout reads its tl_ styling
     * attributes from them; this stub always uses fixed colours, a 2 dp indicator and 16 sp
     * titles.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_SELECTED);
        indicatorHeight = dp(2);
    }

    /** Builds the tabs from the pager adapter's titles; a tab click selects its page. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        removeAllViews();
        // A pager with no adapter fails on the next line with a NullPointerException, whereas
        // FlycoTabLayout checks the pager and the adapter first and throws IllegalStateException.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            RelativeLayout tab = new RelativeLayout(getContext());
            TextView title = new TextView(getContext());
            title.setId(android.R.id.text1);
            title.setText(adapter.getPageTitle(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tab.addView(title, titleParams);

            TextView badge = new TextView(getContext());
            badge.setId(android.R.id.text2);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(0xFFFFFFFF);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth((int) dp(16));
            badge.setPadding((int) dp(4), 0, (int) dp(4), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFE53935);
            bg.setCornerRadius(dp(8));
            badge.setBackground(bg);
            badge.setVisibility(GONE);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            badgeParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.text1);
            badgeParams.addRule(RelativeLayout.ALIGN_TOP, android.R.id.text1);
            tab.addView(badge, badgeParams);

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        scrollPosition = pager.getCurrentItem();
        scrollOffset = 0;
        onPageSelected(scrollPosition);
    }

    public void setIndicatorHeight(float heightDp) {
        indicatorHeight = dp(heightDp);
        invalidate();
    }

    /** Shows num on the tab's badge. */
    public void showMsg(int position, int num) {
        TextView badge = badge(position);
        badge.setText(String.valueOf(num));
        badge.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        badge(position).setVisibility(GONE);
    }

    /** Puts the badge leftPadding dp right of the title's end and bottomPadding dp higher. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView badge = badge(position);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badge.getLayoutParams();
        params.leftMargin = (int) dp(leftPadding);
        badge.setLayoutParams(params);
        badge.setTranslationY(-dp(bottomPadding));
    }

    private TextView badge(int position) {
        return (TextView) getChildAt(position).findViewById(android.R.id.text2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i).findViewById(android.R.id.text1);
            title.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setSelected(i == position);
        }
        if (pager != null && pager.getCurrentItem() == position) {
            scrollPosition = position;
            scrollOffset = 0;
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(scrollPosition);
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        float left = tab.getLeft() + scrollOffset * tab.getWidth();
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
