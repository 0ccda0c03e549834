package com.velneto.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.bean.DynamicBroadCastEntity;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void newsTabLoadsList() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		XListView lv = (XListView) main.findViewById(R.id.dynamic_lv);
		for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("shown " + d + " " + d.isShowing());
		TestSupport.waitFor("news", () -> lv.getAdapter().getCount() > 2);
		for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("shown " + d + " " + d.isShowing());
		TestSupport.advance(100);
		System.out.println("children " + lv.getChildCount());
		for (int i = 0; i < lv.getChildCount(); i++) System.out.println(lv.getChildAt(i) + " " + lv.getChildAt(i).findViewById(R.id.dynamic_itemlarge_tv_title) + " " + lv.getChildAt(i).findViewById(R.id.dynamic_itemsmall_tv_time));
		TextView time = (TextView) lv.findViewById(R.id.xlistview_header_time);
		System.out.println("time " + time.getText());
		pull(lv, 300);
		TextView hint = (TextView) lv.findViewById(R.id.xlistview_header_hint);
		System.out.println("hint " + hint.getText());
		TestSupport.waitFor("refresh", () -> !"正在加载…".contentEquals(hint.getText()));
		System.out.println("hint " + hint.getText()+ " time " + time.getText());
		lv.performItemClick(lv.getChildAt(1), 1, lv.getAdapter().getItemId(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println(next + " " + next.getExtras());
	}

	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}
}
