/*
 * Tests both advert surfaces of the main screen: the full-screen dialog, which holds back the main
 * layout for one second, and the top banner, which pages by itself. setUp stores the app list
 * fetched from the stub server and loads the ads before the activity is built, so they are in
 * place when it is created. Every click is followed to the activity it starts and to the server's
 * click counter, read back through clicks(), where each read also counts as a click.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonParser;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.InstallDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 主界面的广告：全屏广告弹框（类型 1）与顶部轮播（类型 2） */
@RunWith(RobolectricTestRunner.class)
public class AdsFragTest {
	/**
	 * Started activities are read from the application's shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainDrawerLayoutActivity main;
	private FragmentManager fm;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		SPFHelper.saveApps(ExRMannger.getInstance().get(UrlBean.getInstance().getApps_GET(101, 1)));
		TestSupport.loadAds();
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		fm = main.getSupportFragmentManager();
	}

	/** 服务器上这条广告的点击数（这次查询也算一次） */
	private static int clicks(String adId) {
		String reply = ExRMannger.getInstance().get(UrlBean.getInstance().advertiseClickAd_GET(101, adId));
		// Parses the reply as a JSON object and reads its ClickCount number.
		return JsonParser.parseString(reply).getAsJsonObject().get("ClickCount").getAsInt();
	}

	private Intent waitStarted() {
		// Peeks until an intent exists and only then takes it, so polling never consumes one
		// early.
		TestSupport.waitFor("started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private View dialogView() {
		// The 100 ms advance lets the dialog fragment create its view. getView() then throws
		// NullPointerException if no fragment holds the tag.
		TestSupport.advance(100);
		return fm.findFragmentByTag(AdvertiseDialogFragment2.TAG).getView();
	}

	@Test
	public void fullScreenAdThenMainLayout() {
		// 有全屏广告：先显示弹框，1 秒后才加载主界面
		assertTrue(fm.findFragmentByTag(AdvertiseDialogFragment2.TAG).isVisible());
		assertNull(main.findViewById(R.id.tab));
		// After one second the main layout is in place.
		TestSupport.advance(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab).getVisibility());

		// 一张广告：没有圆点，有关闭按钮；点图片：计点击、取鉴权码、带 code 打开网页并关闭弹框
		View page = dialogView();
		// Read before the tap. The tap adds one and the later query adds one, so if this returns
		// 5, the later query returns 7, which is before + 2.
		int before = clicks("1");
		assertEquals(0, ((LinearLayout) page.findViewById(R.id.loPoint)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_advertise_close).getVisibility());
		page.findViewById(R.id.image).performClick();
		Intent it = waitStarted();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		String url = it.getStringExtra("URL");
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/page/app/N0001\\?code=\\w+&appid=1"));
		assertTrue(ExRMannger.getInstance().get(url).contains("已登录：张三"));
		// Runs the pending dismiss so the tag lookup sees the dialog gone.
		fm.executePendingTransactions();
		assertNull(fm.findFragmentByTag(AdvertiseDialogFragment2.TAG));
		assertEquals(before + 2, clicks("1"));

		// 关闭按钮
		new AdvertiseDialogFragment2().show(fm, AdvertiseDialogFragment2.TAG);
		// The image click dismissed the first dialog, so a new one was shown to test the close
		// button.
		dialogView().findViewById(R.id.tv_advertise_close).performClick();
		fm.executePendingTransactions();
		assertNull(fm.findFragmentByTag(AdvertiseDialogFragment2.TAG));
	}

	@Test
	public void bannerSlidesAndOpensAds() {
		TestSupport.advance(1000);
		// The dialog covers the screen at start; closing it uncovers the banner.
		dialogView().findViewById(R.id.tv_advertise_close).performClick();
		AdsFrag ads = (AdsFrag) fm.findFragmentById(R.id.loAds);
		assertEquals(View.VISIBLE, main.findViewById(R.id.loAds).getVisibility());
		ViewPager pager = ads.getView().findViewById(R.id.adsViewPager);
		LinearLayout dots = ads.getView().findViewById(R.id.loPoint);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());

		// 5 秒自动翻到下一张，圆点跟着变
		TestSupport.advance(5000);
		// One 5-second interval moves the pager to page 1, and the two dots swap the selected and
		// plain drawables.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.ic_point_select, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_point, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// 第二张是原生应用：没装时询问安装
		View ad3 = pager.getChildAt(1);
		// Takes pager child 1 as the second ad page; the later click on child 0 relies on the same
		// order.
		ad3.performClick();
		fm.executePendingTransactions();
		assertTrue(fm.findFragmentByTag(InstallDialog.class.getName()) instanceof InstallDialog);
		// 装了以后取鉴权码用 BusLogic.openNative 打开，并计点击
		int before = clicks("3");
		// Registers the package with the shadow package manager so the second click finds the app
		// installed.
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.velneto.meeting";
		shadowOf(app.getPackageManager()).installPackage(pkg);
		ad3.performClick();
		Intent it = waitStarted();
		assertEquals("com.velneto.meeting", it.getComponent().getPackageName());
		assertTrue(it.getStringExtra("code").matches("\\w+"));
		// Lets the click-count request finish before the counter is read.
		TestSupport.waitAsyncTasks();
		assertEquals(before + 2, clicks("3"));

		// 第一张是网页：带 code 与 appid 打开
		pager.getChildAt(0).performClick();
		it = waitStarted();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("URL").matches("http://127\\.0\\.0\\.1:18080/page/app/N0002\\?code=\\w+&appid=2"));
	}
}
