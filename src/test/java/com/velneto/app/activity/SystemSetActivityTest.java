/*
 * Tests the settings screen against the stub server. checkVersion stores a version-check reply in
 * preferences, and pushDevices reads the server's private registry of push bindings by reflection
 * so that binding and unbinding can be observed. One test registers a push device, then covers
 * feedback, the new-version badge with its upgrade dialog, and logout. The other makes the server
 * report the current version and checks that the badge is gone and a toast appears instead.
 */
package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.UpgradeDialog;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** 系统设置：意见反馈、版本（有新版本时标 new 并可升级，否则提示已最新）、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	/** 和欢迎页一样向服务器查版本并保存 */
	private static void checkVersion(String current) {
		// The raw server reply is saved as is; the settings screen later reads the update offer
		// from preferences.
		SPFHelper.saveUpdateVersion(ExRMannger.getInstance().get(UrlBean.getInstance().checkVersionUpdate_GET(current)));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> pushDevices() throws Exception {
		Field f = AppServer.class.getDeclaredField("pushDevices");
		f.setAccessible(true);
		// The field is static, so get(null) reads it; its keys join user id and channel id with an
		// underscore, for example u7_c7.
		return (Map<String, Integer>) f.get(null);
	}

	@Test
	public void feedbackNewVersionAndExit() throws Exception {
		checkVersion("1.0");
		DeviceBindLogic.getInstance(RuntimeEnvironment.getApplication())
				.registerDevice("{\"response_params\":{\"user_id\":\"u7\",\"channel_id\":\"c7\"}}");
		// The registration is sent by an async task, which must complete before the server map is
		// checked.
		TestSupport.waitAsyncTasks();
		assertTrue(pushDevices().containsKey("u7_c7"));
		// The main screen is built first so that logout can be seen finishing it.
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();

		set.findViewById(R.id.tv_frag_set_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// 有新版本：版本行标 new，点它弹出升级框（稍后 / 立即，无忽略）
		TextView version = set.findViewById(R.id.tv_frag_set_version);
		assertEquals("当前版本：1.0", version.getText().toString());
		// The badge is the second child of the version row's parent.
		BadgeView badge = (BadgeView) ((ViewGroup) version.getParent()).getChildAt(1);
		assertEquals("new", badge.getText().toString());
		assertTrue(badge.isShown());
		version.performClick();
		// The upgrade dialog is a dialog fragment, so pending transactions must run before it can
		// be found by tag.
		set.getSupportFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ((UpgradeDialog) set.getSupportFragmentManager().findFragmentByTag("UpgradeDialog")).getDialog();
		assertEquals("稍后更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// A hidden neutral button means the dialog offers no ignore choice.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

		// 退出：解绑推送、清掉当前用户，回登录页并关掉主界面
		set.findViewById(R.id.tv_frag_set_exit).performClick();
		Intent login = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("ACTION_USER_EXIT", false));
		assertTrue(login.getBooleanExtra("KEY_LOGIN_OUT", false));
		// Logout also finishes the main activity, not only the settings screen.
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		assertNull(AppParam.getInstance().getmAccessTokenDto());
		TestSupport.waitAsyncTasks();
		// Unbinding runs asynchronously too, so the map is checked after the tasks finish.
		assertFalse(pushDevices().containsKey("u7_c7"));
	}

	/** 欢迎页的版本检查 */
	private static void welcomeCheck(boolean offered) {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The welcome screen checks asynchronously; the wait ends when the stored offer flag
		// matches the expected value.
		TestSupport.waitFor("version check", () -> SPFHelper.isUpdateVersion() == offered);
	}

	@Test
	public void latestVersionToastAndBack() throws Exception {
		// 欢迎页见过新版本，之后服务器回到当前版本：不再标 new，点版本提示已最新
		welcomeCheck(true);
		Field latest = AppServer.class.getDeclaredField("version");
		latest.setAccessible(true);
		((JsonObject) latest.get(null)).addProperty("version", "1.0");
		welcomeCheck(false);
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		TextView version = set.findViewById(R.id.tv_frag_set_version);
		// With no offer, the row holds only the version text and no badge.
		assertEquals(1, ((ViewGroup) version.getParent()).getChildCount());
		version.performClick();
		assertEquals("当前版本已是最新版本！", ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.frag_set_back).performClick();
		assertTrue(set.isFinishing());
	}
}
