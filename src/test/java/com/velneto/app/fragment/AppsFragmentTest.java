/*
 * Tests the apps tab, the third page of the main screen, end to end: the grouped app list,
 * background HTML5 authorisation in a hidden WebView, and how a tapped app opens depending on its
 * target mode, authorisation state and install state. The hidden WebView is driven by hand. The
 * test reads the URL the fragment asked it to load, fetches that URL from the stub server without
 * following the redirect, and reports the redirect target to the WebView client as a finished
 * page. Tests that stop the server restart it in finally, and intents started while the tab opens
 * are drained, so started() later returns only what the test's own clicks start.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.User;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.InstallDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.AppServer;

/** 应用标签页（主界面第三页）：分类列表、HTML5 鉴权、按打开方式点应用、广告图、页面提示 */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {
	private MainDrawerLayoutActivity main;
	/**
	 * Taken from the activity's fragments in openAppsTab; lv and authView are looked up in its
	 * view.
	 */
	private AppsFragment apps;
	private ExpandableListView lv;
	private WebView authView;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	private void openAppsTab() {
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		// 有全屏广告时主界面 1 秒后才铺开
		TestSupport.advance(1000);
		// If more than one AppsFragment exists, the last one in the list is used.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof AppsFragment) {
				apps = (AppsFragment) f;
			}
		}
		assertNotNull("third tab", apps);
		lv = (ExpandableListView) apps.getView().findViewById(R.id.apps_lv);
		authView = (WebView) apps.getView().findViewById(R.id.htmlApp_auth_webview);
		// The loop body is empty. Each getNextStartedActivity call removes one intent, so the loop
		// drains everything started during setup.
		while (started() != null) {
		}
	}

	/** 点第 g 组第 c 个应用（只展开一组，先展开它） */
	private void clickApp(int g, int c) {
		// Expanding first gives the child a flat list position. getFlatListPosition turns the
		// packed group/child pair into the position that performItemClick needs, and c is passed
		// as the id.
		lv.expandGroup(g);
		View v = lv.getExpandableListAdapter().getChildView(g, c, false, null, lv);
		lv.performItemClick(v, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
	}

	private static Intent started() {
		// Removes and returns the next started intent, or null if there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void waitStarted(String what) {
		TestSupport.waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** 网页这一侧：隐藏网页打开鉴权地址，服务器跳到鉴权结果页，该页加载完 */
	private void authPageLoads(String authUrl) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(authUrl).openConnection();
		// Redirects are not followed so the 302 and its Location header can be read. The shadow
		// WebView loads nothing, so onPageFinished is called directly with the page the server
		// leads to.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		shadowOf(authView).getWebViewClient().onPageFinished(authView, c.getHeaderField("Location"));
	}

	/** 隐藏网页加载的（下一个）鉴权地址 */
	private String waitAuthUrl(String before) {
		// The URL must differ from before. Passing the previous auth URL therefore waits for a new
		// attempt, and null accepts the first one.
		TestSupport.waitFor("auth page", () -> shadowOf(authView).getLastLoadedUrl() != null
				&& !shadowOf(authView).getLastLoadedUrl().equals(before));
		String url = shadowOf(authView).getLastLoadedUrl();
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/page/h5auth\\?code=\\w+"));
		return url;
	}

	@Test
	public void listsAuthorisesAndOpensAppsByTargetMode() throws Exception {
		openAppsTab();
		// 没有保存的列表：向服务器取，第一组展开；展开另一组时其他组收起
		TestSupport.waitFor("apps", () -> lv.getExpandableListAdapter().getGroupCount() == 2);
		assertTrue(lv.isGroupExpanded(0));
		lv.expandGroup(1);
		assertFalse(lv.isGroupExpanded(0));

		// 后台 HTML5 鉴权：隐藏网页加载鉴权地址，成功页加载完即记下，不打开应用
		authPageLoads(waitAuthUrl(null));
		// Authorisation is recorded and nothing is started.
		assertTrue(AppParam.getInstance().isHtmlAppAuthorSucceed());
		assertNull(started());

		// 6 且 appPact 非 0，已鉴权：立刻用带标题的网页打开
		clickApp(0, 1);
		// The intent is read without waiting: with authorisation done, the click starts it at
		// once.
		Intent it = started();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/app/N0002", it.getStringExtra("URL"));
		assertEquals(6, it.getIntExtra("TARGET", 0));

		// 4 且 appPact 0：先取鉴权码，再带 code 打开（只打开一次），服务器认这个码
		clickApp(0, 0);
		// The code is fetched asynchronously, so the test waits for the start.
		waitStarted("oauth code");
		it = started();
		// A second read returning null shows the app was opened only once.
		assertNull(started());
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		String url = it.getStringExtra("URL");
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/page/app/N0001?code="));
		// Fetching the page over a plain connection shows the server accepted the code.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("已登录：张三"));
		}

		// 5 原生应用：未安装时询问安装；装了以后取码打开它的界面
		clickApp(1, 0);
		// Runs pending transactions so the install dialog fragment is added before the lookup.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(InstallDialog.class.getName()) instanceof InstallDialog);
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.velneto.meeting";
		shadowOf(main.getPackageManager()).installPackage(pkg);
		clickApp(1, 0);
		waitStarted("native app");
		it = started();
		// The code extra must be one or more word characters.
		assertEquals("com.velneto.meeting/com.velneto.meeting.MainActivity", it.getComponent().flattenToString());
		assertTrue(it.getStringExtra("code").matches("\\w+"));
	}

	@Test
	public void clickBeforeAuthWaitsForAuthPage() throws Exception {
		openAppsTab();
		// 后台鉴权失败（结果页是失败页）：不算鉴权，也不提示
		String first = waitAuthUrl(null);
		// Reports the failure page as the finished page, in place of the redirect target.
		shadowOf(authView).getWebViewClient().onPageFinished(authView, "http://127.0.0.1:18080/page/authorError.html");
		assertFalse(AppParam.getInstance().isHtmlAppAuthorSucceed());
		TestSupport.waitFor("apps", () -> lv.getExpandableListAdapter().getGroupCount() == 2);

		// 这时点 6/appPact 1 的应用：重新鉴权并显示等待框，鉴权页成功后才打开
		clickApp(0, 1);
		// The click shows a progress dialog and starts nothing until authorisation is redone.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(started());
		// Passing first makes the test wait for the new auth load that the click triggered.
		authPageLoads(waitAuthUrl(first));
		// The dialog is closed before the app opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent it = started();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/app/N0002", it.getStringExtra("URL"));
	}

	@Test
	public void clickAfterFailedBackgroundAuthOpensOnTheSuccessPage() throws Exception {
		// One group holding one app with target mode 6 and AppPact 1, so clickApp(0, 0) hits it
		// and no list fetch is needed.
		SPFHelper.saveApps("[{\"CategoryName\":\"办公\",\"OrderAppInfoDtos\":[{\"AppCode\":\"N0002\",\"AppName\":\"待办\",\"TargetMode\":6,\"AppPact\":1,\"ViewUrl\":\"http://127.0.0.1:18080/page/app/N0002\"}]}]");
		// 后台鉴权时服务器不通，没有鉴权回复
		AppServer.stop();
		try {
			openAppsTab();
			// Lets the requests fail while the server is down.
			TestSupport.waitAsyncTasks();
		} finally {
			// Restarts the server even if opening the tab throws.
			TestSupport.startServer();
		}
		// Background authorisation never got a reply, so the click starts a new auth load, and the
		// app opens when that load succeeds.
		clickApp(0, 0);
		authPageLoads(waitAuthUrl(null));
		Intent it = started();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/app/N0002", it.getStringExtra("URL"));
	}

	@Test
	public void savedListAdImageAndPageTips() {
		// 已保存的列表直接显示（不再取）；打开方式 3 的应用用网页打开本地页面
		SPFHelper.saveApps("[{\"CategoryName\":\"本地\",\"OrderAppInfoDtos\":[{\"AppCode\":\"L1\",\"AppName\":\"本地页\",\"TargetMode\":3,\"ViewUrl\":\"src/index.html\"}]}]");
		// 登录时取到的应用内广告（类型 2），图片已缓存
		TestSupport.loadAds();
		// The saved advert, kept so its URL can be compared with what the ad image opens.
		AdvertisemenDto ad = SPFHelper.getAdvertise(1, 2);

		openAppsTab();
		// The group count is checked without waiting, which shows the saved list is shown as it
		// is.
		assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
		clickApp(0, 0);
		Intent it = started();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("src/index.html", it.getStringExtra("URL"));
		assertEquals(3, it.getIntExtra("TARGET", 0));

		View adView = apps.getView().findViewById(R.id.apps_iv_advertise);
		assertEquals(View.VISIBLE, adView.getVisibility());
		adView.performClick();
		it = started();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(ad.getUrl(), it.getStringExtra("URL"));

		// 网络断开/恢复（1004）显示/隐藏提示；广告过期后刷新（1009）隐藏广告图
		TextView tips = (TextView) apps.getView().findViewById(R.id.layout_pageTips);
		UILogic.getInstance().refreshNetworkStauts(false);
		// Running the posted UI update lets the tips view change.
		TestSupport.advance(0);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(main.getString(R.string.system_nonetworktip), tips.getText().toString());
		UILogic.getInstance().refreshNetworkStauts(true);
		TestSupport.advance(0);
		assertEquals(View.GONE, tips.getVisibility());
		// An end time one millisecond in the past makes the advert expired for the refresh below.
		ad.setEndDateTime(String.valueOf(System.currentTimeMillis() - 1));
		SPFHelper.saveAdvertise(1, ad);
		UILogic.getInstance().refreshUI(UILogic.FLAG_UI_AppsFragment_refresh, null);
		TestSupport.advance(0);
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void emptyServerAnswerShowsEmptyMessage() {
		// 所在企业没有应用：取一次，显示"暂无应用"
		AppParam.getInstance().setCurUser(new Gson().fromJson("{\"Id\":101,\"LoginName\":\"zhangsan\",\"EnterpriseId\":9}", User.class));
		// The user is replaced beforehand with enterprise 9, for which the stub server's list is
		// empty.
		openAppsTab();
		// The empty view is a TextView only once the fragment has set it after the reply.
		TestSupport.waitFor("empty message", () -> lv.getEmptyView() instanceof TextView);
		assertEquals(main.getString(R.string.apps_empty), ((TextView) lv.getEmptyView()).getText().toString());
		assertEquals(0, lv.getExpandableListAdapter().getGroupCount());
	}
}
