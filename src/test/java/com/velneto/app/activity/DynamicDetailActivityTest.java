package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	static Intent openNews(int row) {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		XListView lv = (XListView) main.findViewById(R.id.dynamic_lv);
		TestSupport.waitFor("news", () -> lv.getAdapter().getCount() > 2);
		lv.performItemClick(null, row + 1, lv.getAdapter().getItemId(row + 1));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void detail() {
		DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class, openNews(1)).setup().get();
		TextView comment = (TextView) d.findViewById(R.id.comment);
		TestSupport.waitFor("detail", () -> d.findViewById(R.id.submit_comment).getVisibility() == View.VISIBLE && comment.getText().toString().equals("评论 2"));
		for (int id : new int[]{R.id.dynamic_title, R.id.dynamic_title2, R.id.dynamic_subtitle, R.id.dynamicsource_tv, R.id.dynamictime_tv, R.id.clickCount, R.id.comment})
			System.out.println(((TextView) d.findViewById(id)).getText());
		TestSupport.advance(3000);
		ListView lv = (ListView) d.findViewById(R.id.dynamic_lv);
		TestSupport.waitFor("comments", () -> lv.getAdapter().getCount() == 2);
		TestSupport.advance(100);
		System.out.println("children " + lv.getChildCount() + " empty " + lv.getEmptyView().getVisibility());
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			System.out.println(((TextView) r.findViewById(R.id.username)).getText() + " " + ((TextView) r.findViewById(R.id.departname)).getText() + " " + ((TextView) r.findViewById(R.id.comment)).getText() + " " + ((TextView) r.findViewById(R.id.submit_time)).getText() + " " + r.findViewById(R.id.head_img));
		}
		d.findViewById(R.id.submit_comment).performClick();
		Intent next = shadowOf(d).getNextStartedActivityForResult().intent;
		System.out.println(next);
	}

	@Test
	public void noComments() {
		DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class, openNews(0)).setup().get();
		TextView comment = (TextView) d.findViewById(R.id.comment);
		TestSupport.waitFor("detail", () -> comment.getText().toString().equals("评论 0"));
		TestSupport.advance(3000);
		TestSupport.advance(100);
		ListView lv = (ListView) d.findViewById(R.id.dynamic_lv);
		System.out.println("children " + lv.getChildCount() + " empty " + lv.getEmptyView().getVisibility() + " " + lv.getEmptyView().isShown()+ " " + ((TextView) d.findViewById(R.id.dynamic_title)).getText());
	}
}
