/*
 * Checks the launch ad screen with a logged-in user and cached ads. With one ad page, the back key
 * is consumed without finishing. Tapping the page leads, after an oauth request, to a
 * WebViewTitleActivity carrying a code. Dragging left on the last page and releasing opens the
 * main screen and finishes the ad screen.
 */
package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velneto.app.R;
import com.velneto.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 开屏广告页：点广告打开它，滑过最后一页进入主界面，返回键无效 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseActivityTest {

	@Test
	public void clickOpensAdAndSwipePastLastOpensMain() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		TestSupport.loadAds();
		AdvertiseActivity act = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
		ViewPager pager = act.findViewById(R.id.adsViewPager);
		// The one-page count means the drag below starts on the last page.
		assertEquals(1, pager.getAdapter().getCount());

		// A true return with no finishing shows that back is swallowed.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(act.isFinishing());

		pager.getChildAt(0).performClick();
		// The web page opens only after the oauth reply, hence the wait. peekNextStartedActivity
		// leaves the intent in place for the next line to take.
		TestSupport.waitFor("oauth", () -> shadowOf(act).peekNextStartedActivity() != null);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("URL").matches("http://127\\.0\\.0\\.1:18080/page/app/N0001\\?code=\\w+&appid=0"));

		// 在最后一页向左拖：翻不过去，松手后进入主界面
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x = 250 to 50 in ten 20 px steps, all at one timestamp.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		for (int x = 230; x >= 50; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(MainDrawerLayoutActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
