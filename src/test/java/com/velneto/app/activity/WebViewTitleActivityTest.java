/*
 * Covers WebViewTitleActivity: its title, back button, the right-hand button a page declares, the
 * file chooser, plugin results and the offline tip. open builds the activity with a fixed URL and
 * target 6, optionally passing an app record whose name is the first title. It keeps the WebView
 * with its client and chrome callbacks so tests can play the WebView's part. Calls from the page
 * are made with TestSupport.pageCall on a named interface and method.
 */
package com.velneto.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.logic.UILogic;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** 带标题的网页：标题、返回、页面定义的右侧按钮、选文件、插件结果、页面提示 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTitleActivityTest {
	private static final String URL = "http://127.0.0.1:18080/page/app/N0002";
	private WebViewTitleActivity activity;
	private WebView web;
	private WebViewClient client;
	private WebChromeClient chrome;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void open(OrderAppInfoDto app) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewTitleActivity.class).putExtra("URL", URL).putExtra("TARGET", 6);
		if (app != null) {
			// The app record travels in the intent keyed by its class name.
			it.putExtra(OrderAppInfoDto.class.getName(), app);
		}
		activity = Robolectric.buildActivity(WebViewTitleActivity.class, it).setup().get();
		web = (WebView) activity.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
		chrome = shadowOf(web).getWebChromeClient();
	}

	@Test
	public void titleRightButtonAndBack() {
		open(new Gson().fromJson("{\"AppName\":\"待办\"}", OrderAppInfoDto.class));
		TextView title = (TextView) activity.findViewById(R.id.webview_title);
		// Target 6 loads the URL exactly as given.
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals("待办", title.getText().toString());
		chrome.onReceivedTitle(web, "我的待办");
		assertEquals("我的待办", title.getText().toString());
		chrome.onReceivedTitle(web, "Error");
		// A page title of "Error" clears the title instead of being shown.
		assertEquals("", title.getText().toString());

		// 页面加载完，客户端请页面报来右侧按钮的文字；页面经 js2android 报来后按钮出现
		client.onPageFinished(web, URL);
		// The request is a load whose URL names js2android.setBtnTextCallback, the callback
		// through which the page answers.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("js2android.setBtnTextCallback"));
		Button right = (Button) activity.findViewById(R.id.webview_submit);
		// The button stays hidden until the page sends a text.
		assertEquals(View.GONE, right.getVisibility());
		TestSupport.pageCall(web, "js2android", "setBtnTextCallback", "保存");
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("保存", right.getText().toString());
		// 点它触发页面的 right-button-click 事件
		right.performClick();
		TestSupport.advance(0);
		// The click's effect is posted, so advance(0) runs it before the loaded URL is checked for
		// the event name.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("right-button-click"));
		TestSupport.pageCall(web, "js2android", "setBtnTextCallback", "");
		// An empty text hides the button again.
		assertEquals(View.GONE, right.getVisibility());

		// 返回：有历史时后退；出错（显示 error2.html）后直接关闭
		View back = activity.findViewById(R.id.webview_back);
		// Fakes browsing history so that back goes back instead of closing.
		shadowOf(web).setCanGoBack(true);
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", URL);
		assertEquals("file:///android_asset/www/src/error2.html", shadowOf(web).getLastLoadedUrl());
		back.performClick();
		// After an error the go-back count stays at 1, because back closes the screen instead of
		// returning to the failed page.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(activity.isFinishing());

		// 没有历史：返回即关闭
		open(null);
		activity.findViewById(R.id.webview_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fileChooserPluginResultsAndPageTips() throws Exception {
		open(null);
		// 页面选文件：选中的文件交给页面的回调
		Uri[][] chosen = new Uri[1][];
		// The one-element array lets the lambda keep the Uri array that is handed to the page's
		// callback.
		chrome.onShowFileChooser(web, value -> chosen[0] = value, null);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Uri file = Uri.parse("file:///data/local/a.txt");
		// Delivering the result for the chooser intent routes it into the activity's
		// onActivityResult.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, chosen[0]);

		// 插件（相册选图）启动的界面的结果回到插件，插件把图片交给页面
		File jpg = new File(activity.getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// Writes a small real JPEG so the plugin has a file to read and encode.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The exec arguments are the plugin name, the action, the callback id pic1 and a JSON
		// argument array.
		TestSupport.pageCall(web, "cordovaNative", "exec", "PicturePlugin", "getPicture", "pic1",
				"[{\"source\":1,\"crop\":\"false\",\"width\":\"\",\"height\":\"\",\"compress\":\"\"}]");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		TestSupport.advance(0);
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// The result reaches the page as JavaScript calling callbackFromNative with callback id
		// pic1, success true and a JSON array of image objects.
		assertTrue(js, js.startsWith("window.cordova&&cordova.callbackFromNative(\"pic1\",true,1,[{"));
		// Cuts the first object out of the array brackets so it can be parsed.
		JSONObject image = new JSONObject(js.substring(js.indexOf("[{") + 1, js.lastIndexOf("}]") + 1));
		// The source field echoes the picked file's path.
		assertEquals(jpg.getPath(), image.getString("source"));
		assertTrue(image.getString("data").startsWith("/9j/"));

		// 网络断开时显示页面提示
		UILogic.getInstance().refreshNetworkStauts(false);
		TestSupport.advance(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_pageTips).getVisibility());
	}
}
