/*
 * Drives the login screen through Robolectric against a stub server that every test restarts from
 * a clean state: tests fill the form, click login, wait until the activity finishes and check that
 * the main drawer screen was started next. The full login test checks what a login leaves behind
 * in AppParam, SPFHelper and DBLogic, plus push-device registration and the start of the
 * advertisement service. Other tests cover empty-field toasts and the security code that follows a
 * wrong password, dynamic-password login, the remembered-user dropdown, the register link and the
 * back key. Popup rows are driven by building their adapter views directly, because nothing is
 * drawn.
 */
package com.velneto.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.bean.custom.LoginUser;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.service.RemoteDateService;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.SecurityCodeUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Application from RuntimeEnvironment, used to read started services and popup windows from
	 * its shadow and to reach the DeviceBindLogic singleton.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Runs before every test, so each test opens the screen with cleared local state and a
		// running stub server.
		TestSupport.reset();
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private LoginActivity open() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// findViewById works right away.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * setText still fires any TextWatcher on the field, so this behaves like typing apart from key
	 * events.
	 */
	private static void type(LoginActivity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static void waitForMain(LoginActivity act) {
		// Login completes asynchronously, so the test polls until the activity calls finish and
		// then requires the main drawer screen to be the next started activity.
		TestSupport.waitFor("login to finish", act::isFinishing);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MainDrawerLayoutActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void fixedPasswordLoginLoadsFirstDataAndOpensMain() {
		// 上次登录的是另一个用户：他的本地数据要清掉
		TestSupport.login("lisi", "654321");
		// A message refresh timestamp of 5 and one stored placard stand for the earlier user's
		// data; the final asserts check that both were replaced or cleared.
		SPFHelper.saveRefreTimestamp(SPFHelper.SPF_KEY_RefreTimestmap_Msg, 5);
		PlacardDto notice = new PlacardDto();
		notice.setId(9);
		DBLogic.savePlacarDtoList(Collections.singletonList(notice));
		assertEquals(1, DBLogic.getPlacardList().size());
		// Dropping the in-memory session makes the screen log in from scratch while the earlier
		// account's stored data remains.
		AppParam.getInstance().cleanParam();

		LoginActivity act = open();
		type(act, R.id.et_username, "zhangsan");
		type(act, R.id.et_pwd, "123456");
		act.findViewById(R.id.btn_login).performClick();
		waitForMain(act);

		// Id 101 is the id the stub server gives this account, and it must be set both in memory
		// and in SPFHelper.
		assertEquals(101, AppParam.getInstance().getCurUser().getId());
		assertNotNull(AppParam.getInstance().getmAccessTokenDto().getAccess_token());
		assertEquals(101, SPFHelper.getCurUser().getId());
		assertTrue(SPFHelper.getRefreTimestamp(SPFHelper.SPF_KEY_RefreTimestmap_Msg) != 5);
		assertTrue(DBLogic.getPlacardList().isEmpty());
		// The exact counts come from the stub server's seed data; the unread message count is only
		// checked to be positive.
		assertEquals(3, SPFHelper.getUnreadNotice());
		assertTrue(SPFHelper.getUnreadMsg() > 0);
		assertEquals("128", SPFHelper.getAvailableIntegral());
		assertFalse(SPFHelper.getApps().isEmpty());
		// 推送绑定：替身的 RECEIVE 广播经 PushMessageReceiver 到 DeviceBindLogic，设备注册到服务器
		TestSupport.waitFor("device token", () -> DeviceBindLogic.getInstance(app).getMobileDeviceBind().getDeviceToken() != null);
		String token = DeviceBindLogic.getInstance(app).getMobileDeviceBind().getDeviceToken();
		// Registration is confirmed on the server side: pushDevice maps the token to user 101 once
		// the bind request has arrived.
		TestSupport.waitFor("device registered", () -> Integer.valueOf(101).equals(AppServer.pushDevice(token)));
		// 广告：RemoteDateService 带着本企业的广告地址启动
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RemoteDateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RemoteDateService.class, service).create().startCommand(0, 1);
		// Two saved entries show that the service fetched and stored the ads.
		TestSupport.waitFor("ads saved", () -> SPFHelper.getAdvertiseList(1, 2).size() == 2);
		// 记住密码默认勾选：用户存入本地
		LoginUser saved = DBLogic.getLastLoginUser();
		assertEquals("zhangsan", saved.getName());
		assertEquals("123456", saved.getPassword());
	}

	@Test
	public void unreadCountsWithoutReplyStillOpenMain() throws Exception {
		// 未读公告、未读消息的请求没有结果（空回应）：登录照常完成
		String notice = TestSupport.setUrl("unreadNotice", "/api/none?uid={0}");
		String msg = TestSupport.setUrl("unreadMsg", "/api/none?uid={0}");
		try {
			LoginActivity act = open();
			type(act, R.id.et_username, "zhangsan");
			type(act, R.id.et_pwd, "123456");
			act.findViewById(R.id.btn_login).performClick();
			// Only reaching the main screen is asserted; the unread counts are left unchecked.
			waitForMain(act);
		} finally {
			TestSupport.setUrl("unreadNotice", notice);
			TestSupport.setUrl("unreadMsg", msg);
		}
	}

	@Test
	public void emptyFieldsAndWrongPasswordThenSecurityCode() {
		LoginActivity act = open();
		((CheckBox) act.findViewById(R.id.cb_remeber)).setChecked(false);
		View login = act.findViewById(R.id.btn_login);
		// With both fields empty the name check fires first; once a name is filled the password
		// check fires, so name is validated before password.
		login.performClick();
		assertEquals(act.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
		type(act, R.id.et_username, "zhangsan");
		login.performClick();
		assertEquals(act.getString(R.string.no_pwd), ShadowToast.getTextOfLatestToast());

		type(act, R.id.et_pwd, "bad");
		login.performClick();
		View security = act.findViewById(R.id.login_code);
		// The failed reply arrives asynchronously, so the test waits for the security-code row to
		// become visible.
		TestSupport.waitFor("security code view", security::isShown);
		// The toast carries the failure count that the server returns, one here.
		assertEquals("用户名或密码错误，已失败1次", ShadowToast.getTextOfLatestToast());
		// No loading dialog fragment may remain once the failed request has returned.
		assertNull(act.getSupportFragmentManager().findFragmentByTag(com.velneto.app.widget.DialogLoading.class.getName()));

		// 之后的登录须填图片上的验证码
		type(act, R.id.et_pwd, "123456");
		login.performClick();
		// With the code row shown, an empty code stops the login before any request and a wrong
		// code gives the mismatch toast.
		assertEquals(act.getString(R.string.no_security), ShadowToast.getTextOfLatestToast());
		type(act, R.id.login_et_code, "1");
		login.performClick();
		assertEquals(act.getString(R.string.security_error), ShadowToast.getTextOfLatestToast());
		// The expected code is read from the SecurityCodeUtil singleton; lowercasing it shows that
		// the comparison ignores case.
		type(act, R.id.login_et_code, SecurityCodeUtil.getInstance().getCode().toLowerCase());
		login.performClick();
		waitForMain(act);
		// 未勾选记住密码：不存用户
		assertTrue(DBLogic.getLoginUserList().isEmpty());
	}

	@Test
	public void dynamicPasswordLogin() {
		LoginActivity act = open();
		type(act, R.id.et_username, "zhangsan");
		TextView pwdType = act.findViewById(R.id.et_pwd_type);
		pwdType.performClick();
		// Row 1 of the password-type popup selects the dynamic mode, as the label text then shows.
		pick(1);
		assertEquals("动态密码", pwdType.getText().toString());

		// 密码框右侧的按钮向服务器要动态密码
		EditText pwd = act.findViewById(R.id.et_pwd);
		// The server's current dynamic password is captured first, so the wait below succeeds only
		// after a new one has been issued.
		String before = AppServer.dynamicPassword("zhangsan");
		tapDynamicButton(pwd);
		TestSupport.waitFor("dynamic password", () -> AppServer.dynamicPassword("zhangsan") != null && !AppServer.dynamicPassword("zhangsan").equals(before));
		pwd.setText(AppServer.dynamicPassword("zhangsan"));
		act.findViewById(R.id.btn_login).performClick();
		waitForMain(act);
		// Type 1 on the stored login user marks a dynamic-password login.
		assertEquals(1, DBLogic.getLastLoginUser().getType());
	}

	@Test
	public void rememberedUsersFillPickAndDelete() throws Exception {
		remember("lisi", "654321", 0);
		// The short sleep makes the second user be saved later, so it counts as the most recent
		// one, as the assert below expects.
		Thread.sleep(5);
		// The dynamic-password user is saved with an empty password, because its code comes from
		// the server.
		remember("zhangsan", "", 1);
		LoginActivity act = open();
		EditText name = act.findViewById(R.id.et_username);
		TextView pwdType = act.findViewById(R.id.et_pwd_type);
		EditText pwd = act.findViewById(R.id.et_pwd);
		// 最近登录的用户填入表单，动态密码的按钮可直接取码
		assertEquals("zhangsan", name.getText().toString());
		assertEquals("动态密码", pwdType.getText().toString());
		// The button works at once because the prefilled user is already in dynamic mode.
		tapDynamicButton(pwd);
		TestSupport.waitFor("dynamic password", () -> AppServer.dynamicPassword("zhangsan") != null);

		// 下拉列出记住的用户，选中的填入表单
		View select = act.findViewById(R.id.ib_selectUser);
		select.performClick();
		// Row 1 is the older fixed-password user; picking it fills name, password and type
		// together.
		pick(1);
		assertEquals("lisi", name.getText().toString());
		assertEquals("654321", pwd.getText().toString());
		assertEquals("固定密码", pwdType.getText().toString());

		// 删除：删掉最后一个时收起选择按钮、清空用户名
		select.performClick();
		// Row 0 is the more recent user, not the one shown, and after this delete the single
		// remaining user sits at row 0.
		delete(0);
		assertEquals(1, DBLogic.getLoginUserList().size());
		// Deleting a user other than the shown one leaves the form unchanged.
		assertEquals("lisi", name.getText().toString());
		delete(0);
		assertTrue(DBLogic.getLoginUserList().isEmpty());
		assertEquals(View.GONE, select.getVisibility());
		assertEquals("", name.getText().toString());
	}

	@Test
	public void deletingTheShownUserFillsInTheNextOne() throws Exception {
		remember("lisi", "654321", 0);
		Thread.sleep(5);
		remember("zhangsan", "", 1);
		LoginActivity act = open();
		act.findViewById(R.id.ib_selectUser).performClick();
		delete(0); // 删掉正显示的 zhangsan：换成 lisi 和他的密码
		assertEquals("lisi", ((EditText) act.findViewById(R.id.et_username)).getText().toString());
		// The next user's stored password and fixed type replace the deleted dynamic user's
		// settings.
		assertEquals("654321", ((EditText) act.findViewById(R.id.et_pwd)).getText().toString());
		assertEquals("固定密码", ((TextView) act.findViewById(R.id.et_pwd_type)).getText().toString());
	}

	/** 点密码框右侧的取动态密码按钮 */
	private static void tapDynamicButton(EditText pwd) {
		// The button sits at the right edge of the field, so the touch lands two pixels inside
		// that edge at mid-height, with one timestamp for both events.
		float x = pwd.getWidth() - 2, y = pwd.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// The toast confirms that the request was sent; callers check the password on the server.
		assertEquals("动态密码已发送！", ShadowToast.getTextOfLatestToast());
	}

	private static void remember(String name, String password, int type) {
		// Stores a login user directly through DBLogic, as a login with remember-password ticked
		// would.
		LoginUser u = new LoginUser();
		u.setName(name);
		u.setPassword(password);
		u.setType(type);
		DBLogic.saveLoginUser(u);
	}

	private void delete(int position) {
		ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
		// Builds the row view from the popup's adapter and clicks its delete icon; idling the main
		// looper then runs the posted UI updates before the asserts.
		list.getAdapter().getView(position, null, list).findViewById(R.id.item_iv_delete).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void registerLinkOpensRegisterPage() {
		LoginActivity act = open();
		act.findViewById(R.id.btn_resign).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), next.getComponent().getClassName());
		// The web view activity gets the register page URL from UrlBean and a TARGET extra of 6.
		assertEquals(UrlBean.getInstance().resgin_HTML(), next.getStringExtra("URL"));
		assertEquals(6, next.getIntExtra("TARGET", 0));
	}

	@Test
	public void backExitsUnregisteringDeviceAndClearingNotifications() {
		TestSupport.login("zhangsan", "123456");
		// No login flow runs in this test, so push is started directly and the token and server
		// registration are awaited as in the first test.
		DeviceBindLogic.startPushManager(app);
		TestSupport.waitFor("device token", () -> DeviceBindLogic.getInstance(app).getMobileDeviceBind().getDeviceToken() != null);
		String token = DeviceBindLogic.getInstance(app).getMobileDeviceBind().getDeviceToken();
		TestSupport.waitFor("device registered", () -> AppServer.pushDevice(token) != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted notification lets the test check that leaving clears all notifications.
		nm.notify(1, new Notification());

		LoginActivity act = open();
		// onKeyDown returning true means the activity consumed the back key; the session token is
		// gone right after.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(AppParam.getInstance().getmAccessTokenDto());
		assertEquals(0, shadowOf(nm).size());
		// Unregistration is asynchronous: the server drops the token mapping only after the
		// request arrives.
		TestSupport.waitFor("device unregistered", () -> AppServer.pushDevice(token) == null);
		// 进程在 1 秒后结束：不推进时钟
	}

	/** 点最近弹出的下拉窗口的第 position 行 */
	private void pick(int position) {
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView list = pop.getContentView().findViewById(R.id.pop_lv);
		View row = list.getAdapter().getView(position, null, list);
		// The row view is passed with its position as both position and id, then the looper is
		// idled so the selection is applied.
		list.performItemClick(row, position, position);
		ShadowLooper.idleMainLooper();
	}
}
