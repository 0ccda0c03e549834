/*
 * Checks the CustomActionPlugin actions sent from a WebViewActivity page: opening and closing the
 * main activity's drawer, finishing the web activity and the double back press exit. The main
 * activity is built first, so its drawer already exists when the page in the separate web activity
 * asks for it. settle moves the clock and draws a frame so the drawer animation has finished
 * before its state is asserted.
 */
package com.velneto.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.param.AppParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 网页经 exec 调 CustomActionPlugin：侧边栏、关闭网页、返回键两次退出 */
@RunWith(RobolectricTestRunner.class)
public class CustomActionPluginTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	/** 侧边栏滑动画完：时间走过，再画一帧 */
	private static void settle(View drawer) {
		// A second of clock time covers the slide; drawing the root view onto a bitmap of its own
		// size runs a draw pass, during which DrawerLayout advances its scroller, and the final
		// advance runs what that frame posted.
		TestSupport.advance(1000);
		View root = drawer.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		TestSupport.advance(0);
	}

	@Test
	public void menuFinishAndBackPressed() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.loDrawer);
		View right = main.findViewById(R.id.loContent);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", "src/index.html");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		// The page is taken as the first child of the activity's content root.
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);

		// ACTION_leftMenu 打开主界面侧边栏，其他动作收起
		TestSupport.pageCall(page, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_leftMenu", "a1", "[]");
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(right));
		TestSupport.pageCall(page, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_showContent", "a2", "[]");
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(right));

		// ACTION_FinishApp 关闭网页
		TestSupport.pageCall(page, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_FinishApp", "a3", "[]");
		// Finishing applies only to the web activity; the main activity stays up for the back
		// press checks below.
		assertTrue(web.isFinishing());

		// 返回键：第一次提示，1 秒内再按退出（清掉登录参数）；超过 1 秒重新计
		TestSupport.pageCall(page, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_BackPressed", "a4", "[]");
		assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		// After exactly 1000 ms the first press no longer counts, so the next press shows a second
		// toast and keeps the login token.
		TestSupport.advance(1000);
		TestSupport.pageCall(page, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_BackPressed", "a5", "[]");
		assertEquals(2, ShadowToast.shownToastCount());
		assertNotNull(AppParam.getInstance().getmAccessTokenDto());
		// No time passes before this press, so it falls within the window: no new toast and the
		// token is cleared.
		TestSupport.pageCall(page, "cordovaNative", "exec", "CustomActionPlugin", "ACTION_BackPressed", "a6", "[]");
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(AppParam.getInstance().getmAccessTokenDto());
		// 退出会在 1 秒后结束进程：测试里丢掉这个延时任务
		shadowOf(Looper.getMainLooper().getQueue()).reset();
	}
}
