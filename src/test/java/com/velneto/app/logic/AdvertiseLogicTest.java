/*
 * Tests AdvertiseLogic against ads stored in SPFHelper under an enterprise and a type.
 * TestSupport.loadAds stores ads with their images cached, and showAdevertiseDialog then shows
 * AdvertiseDialogFragment. That dialog closes after 5 seconds or on its close button, and an image
 * click opens the ad URL in WebViewTitleActivity. Other tests cover an in-app ad downloaded into
 * the cache and then shown, the dialog rebuilt after recreation, and RemoteDateService dropping
 * expired ads. Each test that calls shown() must first assign fm.
 */
package com.velneto.app.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.fragment.AdvertiseDialogFragment;
import com.velneto.app.service.RemoteDateService;
import com.velneto.app.spf.SPFHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 广告：RemoteDateService 按企业和类型保存、缓存图片；弹框广告从缓存显示 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseLogicTest {
	/**
	 * Must be assigned before shown() is called, or shown() throws NullPointerException.
	 */
	private FragmentManager fm;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	private AdvertiseDialogFragment shown() {
		// Pending show or dismiss transactions are applied first, so a null from the tag lookup
		// really means the dialog is gone.
		fm.executePendingTransactions();
		return (AdvertiseDialogFragment) fm.findFragmentByTag(AdvertiseDialogFragment.TAG);
	}

	@Test
	public void savedAdShowsFromCacheAndCloses() {
		TestSupport.loadAds();
		AdvertiseLogic logic = AdvertiseLogic.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, SPFHelper.getAdvertiseList(1, 1).size());
		AdvertisemenDto ad = SPFHelper.getAdvertise(1, 1);
		// The start time must be in the past for isShowAdvertise to return true.
		assertTrue(Long.parseLong(ad.getStartDateTime()) < System.currentTimeMillis());
		assertTrue(logic.isShowAdvertise(1, 1));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fm = host.getSupportFragmentManager();
		// 5 秒后自动关闭
		logic.showAdevertiseDialog(fm, 1);
		ImageView img = shown().getView().findViewById(R.id.advertise_iv_img);
		assertTrue(img.getDrawable() instanceof BitmapDrawable);
		// Moving the clock 5000 ms fires the dialog's automatic close.
		TestSupport.advance(5000);
		assertNull(shown());
		// 关闭按钮
		logic.showAdevertiseDialog(fm, 1);
		shown().getView().findViewById(R.id.advertise_iv_close).performClick();
		assertNull(shown());
		// 点图片打开广告地址
		logic.showAdevertiseDialog(fm, 1);
		shown().getView().findViewById(R.id.advertise_iv_img).performClick();
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(ad.getUrl(), it.getStringExtra("URL"));
	}

	@Test
	public void inAppAdDownloadsThenShows() {
		AdvertiseLogic logic = AdvertiseLogic.getInstance(RuntimeEnvironment.getApplication());
		// Start 0 and end Long.MAX_VALUE keep the ad always in range, and FilePath points at the
		// local test server.
		AdvertisemenDto ad = new Gson().fromJson("{\"Type\":3,\"FilePath\":\"http://127.0.0.1:18080/img/ad4.png\",\"StartDateTime\":\"0\",\"EndDateTime\":\"" + Long.MAX_VALUE + "\"}", AdvertisemenDto.class);
		SPFHelper.saveAdvertise(1, ad);
		ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		// With no cached image this call only starts the download; the second call, after the
		// cache wait, binds the bitmap.
		logic.showAdvertise(1, 3, iv);
		TestSupport.waitFor("ad image", () -> logic.isCacheImage(ad.getFilePath()));
		logic.showAdvertise(1, 3, iv);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void adDialogShowsAgainWhenTheScreenIsRecreated() {
		TestSupport.loadAds();
		org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		AdvertiseLogic.getInstance(RuntimeEnvironment.getApplication()).showAdevertiseDialog(host.get().getSupportFragmentManager(), 1);
		host.get().getSupportFragmentManager().executePendingTransactions();
		// 例如旋转屏幕：系统用空构造重建弹框
		host.recreate();
		fm = host.get().getSupportFragmentManager();
		assertTrue(((ImageView) shown().getView().findViewById(R.id.advertise_iv_img)).getDrawable() instanceof BitmapDrawable);
		// The original dialog's pending close timer runs here, so it does not carry over into
		// another test.
		TestSupport.advance(5000); // 原弹框的定时关闭
	}

	@Test
	public void expiredAdsAreNotSaved() {
		JsonObject ad2 = TestSupport.serverData("ads").get(1).getAsJsonObject();
		String end = ad2.get("EndDateTime").getAsString();
		// Sets ad 2's end to one second ago, in the server's /Date(...)/ format.
		ad2.addProperty("EndDateTime", "/Date(" + (System.currentTimeMillis() - 1000) + "+0800)/");
		try {
			AdvertiseLogic.getInstance(RuntimeEnvironment.getApplication()).getAdvertise(1);
			// getAdvertise only starts RemoteDateService, so the test takes the started intent and
			// runs the service by hand.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildService(RemoteDateService.class, service).create().startCommand(0, 1);
			// The type-1 list appearing means the fetch has finished and the other types are saved
			// too.
			TestSupport.waitFor("ads", () -> !SPFHelper.getAdvertiseList(1, 1).isEmpty());
		} finally {
			ad2.addProperty("EndDateTime", end);
		}
		// Type 2 holds only the ad with id "3", so the expired ad was not saved.
		assertEquals(1, SPFHelper.getAdvertiseList(1, 2).size());
		assertEquals("3", SPFHelper.getAdvertise(1, 2).getAdId());
		assertNotNull(SPFHelper.getAdvertise(1, 1));
	}
}
