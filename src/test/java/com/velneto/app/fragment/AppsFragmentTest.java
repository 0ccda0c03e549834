package com.velneto.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.param.AppParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void explore() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		TestSupport.advance(100);
		AppsFragment apps = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			System.out.println("FRAG " + f);
			if (f instanceof AppsFragment) apps = (AppsFragment) f;
		}
		assertNotNull(apps);
		ExpandableListView lv = (ExpandableListView) apps.getView().findViewById(R.id.apps_lv);
		final AppsFragment a = apps;
		TestSupport.waitFor("apps", () -> lv.getExpandableListAdapter().getGroupCount() > 0);
		System.out.println("groups " + lv.getExpandableListAdapter().getGroupCount());
		TestSupport.waitFor("auth", () -> AppParam.getInstance().isHtmlAppAuthorSucceed());
	}
}
