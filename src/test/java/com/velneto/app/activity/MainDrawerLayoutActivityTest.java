/*
 * Exercises the main drawer screen after the login made in setUp: header, three pager tabs, unread
 * badge, service-phone dial, back handling, and the right drawer whose list shows the profile,
 * menu rows and avatar upload. Robolectric does not draw, so drawer motion is stepped by advancing
 * the clock and calling computeScroll. The upload test builds SelectImageAct from the intent the
 * drawer started, feeds it a picked file, waits for the upload, hands the result back to the main
 * screen and compares the bytes stored on the stub server. Without a token the screen finishes at
 * once.
 */
package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.ActivityFrag;
import com.velneto.app.fragment.AppsFragment;
import com.velneto.app.fragment.DynamicFrag;
import com.velneto.app.fragment.NoticeFragment;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 主界面：头部、标签页、未读角标、客服电话、返回键；右侧抽屉与头像上传 */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerLayoutActivityTest {
	/**
	 * Set by start(); drawer is the DrawerLayout and right is the content view it opens and
	 * closes.
	 */
	private MainDrawerLayoutActivity main;
	private DrawerLayout drawer;
	private View right;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	/**
	 * Tests that need state before creation, such as a saved integral value or a null token, set
	 * it before calling this.
	 */
	private void start() {
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		drawer = main.findViewById(R.id.loDrawer);
		right = main.findViewById(R.id.loContent);
	}

	/** Robolectric 不绘制界面：替它按帧推动侧边栏的滑动 */
	private boolean settled(boolean open) {
		// Sixty 16 ms frames, about 960 ms of simulated time, let the drawer animation settle
		// before its state is read.
		for (int i = 0; i < 60; i++) {
			TestSupport.advance(16);
			drawer.computeScroll();
		}
		// Returns whether the drawer ended in the wanted state, so callers can assert either
		// direction.
		return drawer.isDrawerOpen(right) == open;
	}

	@Test
	public void headTabsBadgeCallAndBack() {
		start();
		// The activity registers itself in UILogic when created, which is how refreshMain reaches
		// it below.
		assertSame(main, UILogic.getInstance().getMainActivity());

		// 三个标签页：新闻、活动、应用
		SlidingTabLayout tab = main.findViewById(R.id.tab);
		ViewPager pager = main.findViewById(R.id.homeViewPager);
		assertEquals(3, tab.getChildCount());
		assertEquals("活动", ((TextView) tab.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		tab.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		Class<?>[] frags = {DynamicFrag.class, ActivityFrag.class, AppsFragment.class};
		for (int i = 0; i < 3; i++) {
			// Only the class of each page's fragment is compared.
			assertEquals(frags[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
		}

		// 头部右键开关侧边栏；1011 / 1012 也能开关
		main.findViewById(R.id.main_head_btn_right).performClick();
		assertTrue(settled(true));
		main.findViewById(R.id.main_head_btn_right).performClick();
		assertTrue(settled(false));
		// The two UILogic flags open and close the drawer just like the header button.
		UILogic.getInstance().refreshMain(UILogic.FLAG_UI_MainActivity_showLeft);
		assertTrue(settled(true));
		UILogic.getInstance().refreshMain(UILogic.FLAG_UI_MainActivity_showContent);
		assertTrue(settled(false));

		// 未读角标只在第一个标签上，0 隐藏
		TextView badge = tab.getChildAt(0).findViewById(android.R.id.text2);
		// showMsg writes the count into the first tab's second text view, and a count of 0 hides
		// it instead of showing zero.
		main.showMsg(5);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());
		main.showMsg(0);
		assertEquals(View.GONE, badge.getVisibility());

		// 客服电话：拨号界面
		main.findViewById(R.id.call_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Only the tel scheme is checked, so the phone number itself can change without failing
		// the test.
		assertEquals("tel", dial.getData().getScheme());

		// 返回：先关侧边栏；再按一次提示，2 秒内再按退出
		drawer.openDrawer(right);
		assertTrue(settled(true));
		// The first back only closes the open drawer and does not count toward exit.
		main.onBackPressed();
		assertTrue(settled(false));
		main.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// The clock is not advanced between presses, so the third back falls inside the two-second
		// window.
		assertTrue(main.isFinishing());
	}

	@Test
	public void doubleBackFromContentFrameReturnsToTabs() {
		start();
		UILogic.getInstance().OpenContentFragment(NoticeFragment.newInstance());
		// Advancing by 0 runs the queued fragment transaction without moving time.
		TestSupport.advance(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().isShown());
		main.onBackPressed();
		main.onBackPressed();
		// Two backs remove the content fragment instead of starting the exit sequence, and the
		// tabs show again.
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertTrue(main.findViewById(R.id.tab).isShown());
		assertFalse(main.isFinishing());
	}

	@Test
	public void drawerHeaderRowsAndPhotoUpload() throws Exception {
		// The available-integral reply is fetched and saved before the activity starts, so the
		// drawer header can show it.
		SPFHelper.saveAvailable(ExRMannger.getInstance().get(UrlBean.getInstance().getAvailable_GET(101)));
		start();
		// 抽奖状态回来后，2 秒时侧边栏才填内容
		TestSupport.waitFor("lucky draw", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		TestSupport.advance(2000);
		ListView lv = main.findViewById(R.id.listView);
		// Four rows: the header with name, points and photo, then three menu rows.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("张三", ((TextView) lv.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("可用积分：" + SPFHelper.getAvailableIntegral(), ((TextView) lv.findViewById(R.id.tvIntegral)).getText().toString());
		ImageView photo = lv.findViewById(R.id.ivPersonalIcon);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		// 行：最新活动、我的分享（抽奖未结束时带红点）、系统设置
		View share = lv.getAdapter().getView(2, null, lv);
		assertEquals("我的分享", ((TextView) share.findViewById(R.id.tvMenuText)).getText().toString());
		assertEquals(View.VISIBLE, share.findViewById(R.id.tv_oval).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_oval).getVisibility());

		// 最新活动：取鉴权码，带 code 用网页打开，服务器认这个码
		Application app = RuntimeEnvironment.getApplication();
		click(lv, 1);
		// The latest-activity page first waits for an auth code, so the started activity is polled
		// on the application shadow.
		TestSupport.waitFor("oauth", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("URL");
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/page/latestactivity?code="));
		// Fetching the URL shows that the server accepts the code as the logged-in user.
		assertTrue(ExRMannger.getInstance().get(url).contains("已登录：张三"));
		click(lv, 2);
		assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(lv, 3);
		assertEquals(SystemSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 头像：选图、上传到服务器（大于一个缓冲区），回来后头部显示
		click(lv, 0);
		Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelectImageAct.class.getName(), select.getComponent().getClassName());
		File png = new File(app.getCacheDir(), "photo.png");
		byte[] bytes = new byte[700 * 1024];
		// Seed 1 makes the random content repeatable; the server's copy must match it byte for
		// byte.
		new Random(1).nextBytes(bytes);
		Files.write(png.toPath(), bytes);
		Intent result = pick(select, Uri.fromFile(png), Activity.RESULT_OK);
		assertEquals(png.getPath(), result.getStringExtra("photoPath"));
		// The head image URL is read back from the server's user record and downloaded for the
		// comparison.
		User user = new Gson().fromJson(ExRMannger.getInstance().get(UrlBean.getInstance().getUser_GET(101)), User.class);
		try (InputStream in = new URL(user.getHeadImg()).openStream()) {
			assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		}
		Drawable before = photo.getDrawable();
		shadowOf(main).receiveResult(select, Activity.RESULT_OK, result);
		// Handing the result back makes the header load a new drawable.
		assertNotSame(before, photo.getDrawable());

		// 上传失败（令牌无效）：提示
		AppParam.getInstance().setmAccessTokenDto(new Gson().fromJson("{\"access_token\":\"bad\",\"uid\":101}", AccessTokenDto.class));
		result = pick(select, Uri.fromFile(png), Activity.RESULT_CANCELED);
		shadowOf(main).receiveResult(select, Activity.RESULT_CANCELED, result);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
	}

	private void click(ListView lv, int position) {
		// Clicks a freshly built row view, using its position as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** 打开选图界面，选中 uri，等上传结束，返回它的结果 */
	private Intent pick(Intent select, Uri uri, int expected) {
		// The select activity starts a GET_CONTENT picker at once; answering it with the uri
		// starts the upload, and the activity finishes with the expected result code when it ends.
		SelectImageAct act = Robolectric.buildActivity(SelectImageAct.class, select).setup().get();
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		TestSupport.waitFor("upload", act::isFinishing);
		assertEquals(expected, shadowOf(act).getResultCode());
		return shadowOf(act).getResultIntent();
	}

	@Test
	public void withoutTokenItFinishes() {
		AppParam.getInstance().setmAccessTokenDto(null);
		start();
		// With no token the activity finishes during creation.
		assertTrue(main.isFinishing());
	}
}
