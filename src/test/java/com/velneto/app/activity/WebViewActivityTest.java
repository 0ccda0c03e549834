package com.velneto.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velneto.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 应用网页（CordovaActivity）：加载本地页或地址，加载框，eap:// 链接 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private WebViewActivity activity;
	private WebView web;
	private WebViewClient client;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void open(String url, int target) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", url).putExtra("TARGET", target);
		activity = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		client = shadowOf(web).getWebViewClient();
	}

	@Test
	public void loadsAssetPageAndFollowsEapLinks() {
		open("src/index.html", 3);
		assertEquals("file:///android_asset/www/src/index.html", shadowOf(web).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// 页面加载完 200 毫秒后关加载框
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(loading.isShowing());
		TestSupport.advance(200);
		assertFalse(loading.isShowing());

		// eap://client?url= 打开 www 下的页面或 file: 页面；其他链接照常加载
		assertTrue(client.shouldOverrideUrlLoading(web, "eap://client?url=src/error2.html"));
		assertEquals("file:///android_asset/www/src/error2.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "eap://client?url=file:///data/local/a.html"));
		assertEquals("file:///data/local/a.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/page/app/N0001"));
		assertFalse(activity.isFinishing());
		// Default.html 关闭网页
		assertTrue(client.shouldOverrideUrlLoading(web, "eap://client?url=src/Default.html"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void target4LoadsUrlAndLoadErrorClosesDialog() {
		open("http://127.0.0.1:18080/page/app/N0001", 4);
		assertEquals("http://127.0.0.1:18080/page/app/N0001", shadowOf(web).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:18080/page/app/N0001");
		assertFalse(loading.isShowing());
	}
}
