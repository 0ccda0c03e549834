package com.velneto.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void explore() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		UILogic.getInstance().OpenContentFragment(NoticeFragment.newInstance());
		TestSupport.advance(10);
		XListView lv = (XListView) main.findViewById(R.id.notice_lv);
		TestSupport.waitFor("notices", () -> lv.getAdapter().getCount() > 2);
		TestSupport.advance(100);
		System.out.println("count " + lv.getAdapter().getCount() + " unread " + SPFHelper.getUnreadNotice());
		for (int i = 0; i < lv.getChildCount(); i++) {
			View c = lv.getChildAt(i);
			TextView t = c.findViewById(R.id.notice_item_tv_title);
			if (t != null) System.out.println(t.getText() + " flag " + c.findViewById(R.id.notice_item_iv_readflag).getVisibility() + " att " + c.findViewById(R.id.notice_item_iv_attachment).getVisibility());
		}
		lv.performItemClick(lv.getChildAt(1), 1, lv.getAdapter().getItemId(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println(next + " " + next.getExtras());
	}
}
