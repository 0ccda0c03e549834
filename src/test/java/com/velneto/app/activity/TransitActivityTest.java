/*
 * Checks TransitActivity, which handles client-scheme links from web pages. setUp logs in and
 * keeps a controller for the main screen so a test can pause, stop and restart it. open starts a
 * web screen on a local page, and transit sends a link, runs the main looper and reports whether
 * the main screen's content frame now holds a WebViewFragment.
 */
package com.velneto.app.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.fragment.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 网页用 velneto:// 地址回到客户端：关掉打开的网页，goHome 时主界面显示首页网页 */
@RunWith(RobolectricTestRunner.class)
public class TransitActivityTest {
	private ActivityController<MainDrawerLayoutActivity> mainController;
	private MainDrawerLayoutActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		mainController = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup();
		main = mainController.get();
	}

	private static <T extends android.app.Activity> T open(Class<T> cls) {
		// The URL extra is a path relative to the app's web pages.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("URL", "src/index.html");
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private boolean transit(String url) {
		TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		// Advancing by zero runs tasks already posted, so finishing and fragment changes are
		// visible.
		TestSupport.advance(0);
		assertTrue(transit.isFinishing());
		// True means the home page was shown in the main screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WebViewFragment;
	}

	@Test
	public void goHomeClosesWebScreensAndOpensHome() {
		WebViewActivity web = open(WebViewActivity.class);
		// 先关掉的带标题网页不影响还开着的网页
		Robolectric.buildActivity(WebViewTitleActivity.class, new Intent().putExtra("URL", "src/index.html")).setup().destroy();
		WebViewTitleActivity titled = open(WebViewTitleActivity.class);
		assertTrue(transit("velneto://client?action=goHome"));
		assertTrue(web.isFinishing());
		assertTrue(titled.isFinishing());
	}

	@Test
	public void goHomeWhileMainIsCoveredShowsHomeWhenMainReturns() {
		// 网页盖住主界面：主界面已保存状态并停下
		open(WebViewActivity.class);
		// Once state is saved a fragment transaction can no longer be committed directly, so the
		// home page has to appear after the main screen resumes.
		mainController.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(transit("velneto://client?action=goHome"));
		mainController.restart().start().resume();
		TestSupport.advance(0);
		// After resuming, the content fragment's view is actually on screen.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().isShown());
	}

	@Test
	public void homeOnlyForGoHomeAndUsersWithIndex() {
		WebViewActivity web = open(WebViewActivity.class);
		// A back action closes the web screen but shows no home page.
		assertTrue(!transit("velneto://client?action=back"));
		assertTrue(web.isFinishing());
		// 不显示首页的用户
		TestSupport.login("lisi", "654321");
		assertTrue(!transit("velneto://client?action=goHome"));
		// For this user the content frame stays empty.
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}
}
