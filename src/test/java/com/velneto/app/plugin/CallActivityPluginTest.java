/*
 * Drives CallActivityPlugin through the home page's web view bridge and checks the activities and
 * fragments that each call produces. setUp logs in, builds the main drawer activity, waits until
 * two apps are loaded, opens the home fragment and then drains every activity start recorded so
 * far. That way each test's started calls see only the starts its own calls cause. call wraps the
 * action and two strings into an exec call with a fixed callback id, and started pops the next
 * recorded start from the application shadow.
 */
package com.velneto.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.NoticeDetailActivity;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.fragment.MessageFragment;
import com.velneto.app.fragment.NoticeFragment;
import com.velneto.app.fragment.WebViewFragment;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.update.InstallDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 首页网页经 exec 调 CallActivityPlugin：按应用编号打开应用，打开平台的消息、公告 */
@RunWith(RobolectricTestRunner.class)
public class CallActivityPluginTest {
	private MainDrawerLayoutActivity main;
	/**
	 * Web view of the current home fragment; openHome replaces it, so calls made after a fragment
	 * swap reach the live page.
	 */
	private WebView page;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		// 应用标签页取到应用列表
		TestSupport.waitFor("apps", () -> AppParam.getInstance().getAppList().size() == 2);
		openHome();
		// getNextStartedActivity removes the intent it returns, so looping until null empties the
		// queue left by building and opening the screens.
		while (started() != null) {
		}
	}

	private void openHome() {
		WebViewFragment home = WebViewFragment.newHomeInstance();
		UILogic.getInstance().OpenContentFragment(home);
		// Lets the queued fragment transaction run before the fragment's view is looked up.
		TestSupport.advance(0);
		page = (WebView) home.getView().findViewById(R.id.tutorialView);
	}

	private void call(String action, String arg1, String arg2) {
		// arg1 and arg2 are spliced into the JSON array as they are, so callers pass values
		// without quotes or backslashes.
		TestSupport.pageCall(page, "cordovaNative", "exec", "CallActivityPlugin", action, "c1", "[\"" + arg1 + "\",\"" + arg2 + "\"]");
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void redirectAppByCode() {
		// 外部网页应用（4）：原地址打开
		call("ACTION_RedirectApp", "N0001", "http://127.0.0.1:18080/page/app/N0001?from=home");
		Intent it = started();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/app/N0001?from=home", it.getStringExtra("URL"));
		// Target 4 is an external web app opened at its full address; the internal app below gets
		// target 6 and a path relative to the www folder.
		assertEquals(4, it.getIntExtra("TARGET", 0));
		// 内部应用：地址截成 www 下的相对地址
		call("ACTION_RedirectApp", "N0002", "file:///android_asset/www/src/index.html");
		it = started();
		// Everything up to and including www/ is cut from the asset address, leaving
		// src/index.html.
		assertEquals("src/index.html", it.getStringExtra("URL"));
		assertEquals(6, it.getIntExtra("TARGET", 0));

		// 原生应用未安装：主界面弹出安装询问
		call("ACTION_RedirectApp", "N0003", "com.velneto.meeting.MainActivity");
		// Runs the pending fragment transaction so the install dialog can be found by its tag.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(InstallDialog.class.getName()) instanceof InstallDialog);
		// 已安装：向鉴权接口取码，带码打开它的界面
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.velneto.meeting";
		// Registering the package with the shadow package manager makes the same call take the
		// installed branch.
		shadowOf(main.getPackageManager()).installPackage(pkg);
		call("ACTION_RedirectApp", "N0003", "com.velneto.meeting.MainActivity");
		// The start comes only after the code is fetched, so the test waits on peek, which leaves
		// the intent queued for started to pop.
		TestSupport.waitFor("native app", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		it = started();
		assertEquals("com.velneto.meeting/com.velneto.meeting.MainActivity", it.getComponent().flattenToString());
		// The code extra must be non-empty lowercase hex; the assertion message shows the actual
		// value if it is not.
		assertTrue(it.getStringExtra("code"), it.getStringExtra("code").matches("[0-9a-f]+"));
	}

	@Test
	public void platformMessageAndNotice() {
		// Detail：打开详情界面，带上地址里的参数
		call("ACTION_Platform", "Message", "src/Detail.html?ID=3&from=home");
		Intent it = started();
		assertEquals(MessageDetailActivity.class.getName(), it.getComponent().getClassName());
		// Each query parameter of the Detail address becomes a string extra: ID=3&from=home gives
		// ID "3" and from "home".
		assertEquals("3", it.getStringExtra("ID"));
		assertEquals("home", it.getStringExtra("from"));
		call("ACTION_Platform", "Notice", "src/Detail.html?ID=9");
		it = started();
		assertEquals(NoticeDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("9", it.getStringExtra("ID"));

		// List：主界面内容区换成消息 / 公告列表
		call("ACTION_Platform", "Notice", "List");
		TestSupport.advance(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NoticeFragment);
		// The notice list replaced the web page in the content frame, so home is opened again to
		// give the next call a live page.
		openHome();
		call("ACTION_Platform", "Message", "List");
		TestSupport.advance(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessageFragment);
	}
}
