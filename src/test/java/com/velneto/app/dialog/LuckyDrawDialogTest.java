/*
 * Tests when LuckyDrawDialog appears and what its buttons do, using the stub server's data for
 * each test account. waitForDialog polls until the newest dialog is a showing LuckyDrawDialog.
 * drawOpensPage clicks draw, expects the dialog to close and a WebViewTitleActivity to start with
 * a draw URL, then checks that the server accepts that URL's code. The tests cover the main
 * screen's news list, a bare host for MessageDetailFragment, an account below the points
 * threshold, and replies with no data or no JSON.
 */
package com.velneto.app.dialog;

import static com.velneto.app.TestSupport.setUrl;
import static com.velneto.app.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.fragment.MessageDetailFragment;
import com.velneto.app.http.ExRMannger;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** 抽奖框：抽奖进行中且积分满 100 时在新闻标签页与消息详情中弹出 */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawDialogTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static Dialog waitForDialog() {
		TestSupport.waitFor("lucky draw dialog", () -> ShadowDialog.getLatestDialog() instanceof LuckyDrawDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** 点“立即抽奖”：鉴权码、企业、部门随抽奖页地址进入 WebViewTitleActivity，服务器认这个码 */
	private static void drawOpensPage(Activity host) {
		Dialog dialog = waitForDialog();
		dialog.findViewById(R.id.draw_btn).performClick();
		assertFalse(dialog.isShowing());
		// Starting the draw page happens asynchronously, so the test polls for a pending started
		// activity before taking it.
		TestSupport.waitFor("draw page", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("URL");
		// The code must be word characters, and this account's enterprise and department ids are 1
		// and 11.
		assertTrue(url, url.matches(".*/page/draw\\?code=\\w+&enterpriseid=1&departmentid=11"));
		// Fetching the URL shows that the server recognises the code.
		assertTrue(ExRMannger.getInstance().get(url).contains("可以抽奖"));
	}

	@Test
	public void newsTabOffersDrawCloseDismissesAndRefreshOffersAgain() {
		TestSupport.login("zhangsan", "123456");
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		Dialog first = waitForDialog();
		first.findViewById(R.id.lucky_btn_close).performClick();
		assertFalse(first.isShowing());
		// Closing the dialog starts nothing.
		assertNull(shadowOf(main).peekNextStartedActivity());

		ListView news = (ListView) main.findViewById(R.id.dynamic_lv);
		// Dragging the list by 300 and releasing it triggers a refresh, which checks the draw
		// again.
		TestSupport.drag(news, 300);
		TestSupport.release(news);
		drawOpensPage(main);
	}

	@Test
	public void messageDetailOffersDraw() {
		TestSupport.login("zhangsan", "123456");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its draw check starts right away.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageDetailFragment()).commitNow();
		drawOpensPage(host);
	}

	@Test
	public void noDialogUnder100Points() {
		TestSupport.login("lisi", "654321");
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		ListView news = (ListView) main.findViewById(R.id.dynamic_lv);
		TestSupport.waitFor("news list and draw check", () -> news.getAdapter().getCount() > 2
				&& OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		// Runs anything queued on the main looper, including a dialog the reply may have posted.
		ShadowLooper.idleMainLooper();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof LuckyDrawDialog);
		}
	}

	/** 打开消息详情，等抽奖查询做完 */
	private static void messageDetailChecksDraw() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageDetailFragment()).commitNow();
		settle();
	}

	@Test
	public void noDialogAndNoCrashWhenTheReplyHasNoData() throws Exception {
		TestSupport.login("zhangsan", "123456");
		// setUrl swaps the luckyDraw2 endpoint and returns the previous one, which the finally
		// block restores so later tests see the normal URL.
		String old = setUrl("luckyDraw2", "/api/version"); // 回复里没有 data（如出错信息）
		try {
			Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup();
			messageDetailChecksDraw();
			TestSupport.advance(2000); // 主界面 2 秒时按抽奖状态填侧边栏
			// A second pass with a reply that cannot be parsed at all.
			setUrl("luckyDraw2", "/page/authorSuccess.html"); // 不是 JSON
			Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup();
			messageDetailChecksDraw();
			TestSupport.advance(2000);
		} finally {
			setUrl("luckyDraw2", old);
		}
		// Neither reply opens a draw dialog, and reaching this loop shows that neither one crashed
		// the screens.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof LuckyDrawDialog);
		}
	}
}
