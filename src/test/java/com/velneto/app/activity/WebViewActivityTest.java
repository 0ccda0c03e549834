/*
 * Tests how WebViewActivity uses its URL and TARGET extras, its loading dialog, and the links the
 * page tries to follow. open builds the activity, takes the WebView as the first child of the
 * content view and returns the WebViewClient the activity installed. Tests then call that client's
 * callbacks directly, playing the WebView's part.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 应用网页（CordovaActivity）：加载地址或本地页，加载框，eap:// 链接 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private WebViewActivity activity;
	private WebView web;

	private WebViewClient open(String url, int target) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", url).putExtra("TARGET", target);
		activity = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		// The WebView has no layout id, so it is taken as the first child of the content root.
		web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getWebViewClient();
	}

	@Test
	public void loadsPagesClosesDialogAndFollowsEapLinks() {
		TestSupport.reset();
		// 打开方式 4：原地址；加载出错关加载框
		WebViewClient client = open("http://127.0.0.1:18080/page/app/N0001", 4);
		assertEquals("http://127.0.0.1:18080/page/app/N0001", shadowOf(web).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:18080/page/app/N0001");
		// A load error closes the dialog at once, with no delay.
		assertFalse(loading.isShowing());

		// 其他：www 下的本地页；加载完 200 毫秒后关加载框
		client = open("src/index.html", 3);
		assertEquals("file:///android_asset/www/src/index.html", shadowOf(web).getLastLoadedUrl());
		loading = ShadowDialog.getLatestDialog();
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The dialog is still up right after the page finishes; it closes only after the 200 ms
		// delay.
		assertTrue(loading.isShowing());
		TestSupport.advance(200);
		assertFalse(loading.isShowing());

		// eap://client?url= 打开 www 下的页面或 file: 页面，Default.html 关闭网页；其他链接照常加载
		assertTrue(client.shouldOverrideUrlLoading(web, "eap://client?url=src/error2.html"));
		assertEquals("file:///android_asset/www/src/error2.html", shadowOf(web).getLastLoadedUrl());
		// A file: URL in the url parameter is loaded as given, without the asset prefix.
		assertTrue(client.shouldOverrideUrlLoading(web, "eap://client?url=file:///data/local/a.html"));
		assertEquals("file:///data/local/a.html", shadowOf(web).getLastLoadedUrl());
		// False leaves ordinary http links for the WebView to load.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/page/app/N0001"));
		assertFalse(activity.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, "eap://client?url=src/Default.html"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linkToClientSchemeReachesTransitActivity() {
		TestSupport.reset();
		WebViewClient client = open("src/index.html", 3);
		// The client scheme is not loaded in the page; it goes out to the system as a view intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "velneto://client?action=goHome"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("velneto://client?action=goHome", view.getDataString());
		// Resolving the intent through the package manager proves the manifest routes this scheme
		// to TransitActivity.
		assertEquals(TransitActivity.class.getName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
	}
}
