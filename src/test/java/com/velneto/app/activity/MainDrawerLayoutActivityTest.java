package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.velneto.app.R;
import com.velneto.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerLayoutActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void explore() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		SlidingTabLayout tab = main.findViewById(R.id.tab);
		System.out.println("tabs " + tab.getChildCount());
		TestSupport.advance(2100);
		ListView lv = main.findViewById(R.id.listView);
		System.out.println("rows " + lv.getAdapter().getCount());
		TextView name = lv.findViewById(R.id.tvUserName);
		System.out.println("name " + name.getText());
	}
}
