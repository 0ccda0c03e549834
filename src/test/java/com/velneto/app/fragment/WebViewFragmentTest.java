/*
 * Tests the home WebViewFragment in the main screen's content_frame. Its page stays unloaded, with
 * the loading layout visible, until the page script calls CustomActionPlugin with
 * ACTION_LocalStorageCallback. Pushes sent through UILogic.refreshUI with FLAG_UI_HomePage_RunJs
 * reach the page's JavaScript only after that load and onPageFinished. The second test shows that
 * a recreated activity loads the home page at once when AppParam's flag is already set.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.push.PushMessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 首页网页（主界面 content_frame）：用户写进本地存储后才加载，推送交给页面脚本 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void homePageLoadsAfterLocalStorageAndGetsPushes() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		WebViewFragment home = WebViewFragment.newHomeInstance();
		UILogic.getInstance().OpenContentFragment(home);
		// advance(0) runs tasks already posted without moving the clock.
		TestSupport.advance(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) == home);
		WebView web = (WebView) home.getView().findViewById(R.id.tutorialView);
		View loading = home.getView().findViewById(R.id.layout_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());

		PushMessageBean push = new PushMessageBean();
		push.setMessagetype("1");
		// objectid contains a double quote so the test can check it is escaped in the generated
		// script.
		push.setObjectid("7\"");
		// 加载提示还在时推送不交给页面
		UILogic.getInstance().refreshUI(UILogic.FLAG_UI_HomePage_RunJs, push);
		TestSupport.advance(0);
		assertNull(shadowOf(web).getLastEvaluatedJavascript());

		// 页面把用户写入本地存储后调 CustomActionPlugin：记下，首页加载，提示收起
		TestSupport.pageCall(web, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_LocalStorageCallback", "cb1", "[]");
		assertTrue(AppParam.getInstance().isSetUserToLocalStonge());
		assertEquals("file:///android_asset/www/src/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, loading.getVisibility());

		// 页面加载完后，推送交给页面的 PushNotification（值已转义）
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		UILogic.getInstance().refreshUI(UILogic.FLAG_UI_HomePage_RunJs, push);
		TestSupport.advance(0);
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// The expected script has the quote in objectid escaped with a backslash inside the
		// JavaScript string, and title set to "title".
		assertTrue(js, js.contains("window.plugins.PushNotification.notificationCallback({title:\"title\",messagetype:\"1\",objectid:\"7\\\"\""));
	}

	@Test
	public void homePageLoadsAgainWhenTheScreenIsRecreated() {
		ActivityController<MainDrawerLayoutActivity> main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup();
		UILogic.getInstance().OpenContentFragment(WebViewFragment.newHomeInstance());
		TestSupport.advance(0);
		// Set before recreation, so the rebuilt fragment can load without waiting for the page
		// callback.
		AppParam.getInstance().setSetUserToLocalStonge(true);
		// 例如旋转屏幕：系统用空构造重建首页
		main.recreate();
		// Read from the new activity's fragment manager, because recreate replaces both the
		// activity and its fragments.
		WebViewFragment home = (WebViewFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("file:///android_asset/www/src/index.html", shadowOf((WebView) home.getView().findViewById(R.id.tutorialView)).getLastLoadedUrl());
	}
}
