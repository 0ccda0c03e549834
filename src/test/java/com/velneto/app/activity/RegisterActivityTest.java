/*
 * Exercises registration: requesting an SMS code, the checks made before any request, server
 * refusals, and the hand-off to the result and login screens. Each test starts with fresh shared
 * state, a running stub server and a newly built RegisterActivity. setUp keeps the send-code
 * button because its enabled state and countdown text show how far a request has got. requestCode
 * types a phone number, clicks send, waits for the countdown and returns the code the stub server
 * issued, which later steps type back in.
 */
package com.velneto.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.logic.DBLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity act;
	private Button sendCode;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.startServer();
		act = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		sendCode = act.findViewById(R.id.btn_send_code);
	}

	private void type(int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private String toast() {
		// Gives the text "null" when no toast was shown, so every comparison is between strings.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** 取短信验证码：等倒计时开始 */
	private String requestCode(String phone) {
		type(R.id.et_phone, phone);
		sendCode.performClick();
		// The button is disabled at once on click, before the server answers.
		assertFalse(sendCode.isEnabled());
		TestSupport.waitFor("countdown", () -> sendCode.getText().toString().startsWith("重发（"));
		// Reads back the code the stub server recorded for this phone number.
		return AppServer.smsCode(phone);
	}

	@Test
	public void codeRegisterResultAndBackToLogin() {
		type(R.id.et_name, "wangwu");
		String code = requestCode("13900000003");
		// The notice shown after sending masks the middle digits: 13900000003 appears as
		// 139*****003.
		assertTrue(((TextView) act.findViewById(R.id.view_send_message)).getText().toString().contains("139*****003"));
		String first = sendCode.getText().toString();
		// Waits for the countdown text to change once, proving the timer ticks and does not only
		// start.
		TestSupport.waitFor("countdown tick", () -> !sendCode.getText().toString().equals(first));

		type(R.id.et_code, code);
		type(R.id.et_unit, "技术部");
		act.findViewById(R.id.btn_register).performClick();
		// The activity finishes once the server accepts, so isFinishing marks completion.
		TestSupport.waitFor("registered", act::isFinishing);
		Intent result = shadowOf(act).getNextStartedActivity();
		assertEquals(RegisterResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("wangwu", DBLogic.getLastLoginUser().getName());
		long autoLogin = Long.parseLong(act.getSharedPreferences("", Context.MODE_PRIVATE).getString("AutoLoginTime", "0"));
		// The auto-login time is stored as a string of epoch milliseconds and must lie more than
		// 29 days ahead, that is 29 * 24 * 3600000 = 2,505,600,000 ms past now.
		assertTrue(autoLogin > System.currentTimeMillis() + 29L * 24 * 3600_000);

		RegisterResultActivity done = Robolectric.buildActivity(RegisterResultActivity.class, result).setup().get();
		// The success text puts the user name on its own line ahead of the welcome line.
		assertEquals("wangwu\n欢迎您的加入", ((TextView) done.findViewById(R.id.tv_success)).getText().toString());
		done.findViewById(R.id.btn_success).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		assertTrue(done.isFinishing());
	}

	@Test
	public void checksBeforeRequests() {
		sendCode.performClick();
		assertEquals(act.getString(R.string.no_name), toast());
		// A missing name is rejected locally and the button stays enabled, so no countdown begins.
		assertTrue(sendCode.isEnabled());
		type(R.id.et_name, "wangwu");
		sendCode.performClick();
		assertEquals(act.getString(R.string.no_phone), toast());

		act.findViewById(R.id.btn_register).performClick();
		// Register checks the phone number first, even though a name is present.
		assertEquals(act.getString(R.string.no_phone), toast());
		type(R.id.et_phone, "13900000005");
		act.findViewById(R.id.btn_register).performClick();
		assertEquals(act.getString(R.string.no_security), toast());
		type(R.id.et_code, "1234");
		type(R.id.et_name, "wang<wu>");
		act.findViewById(R.id.btn_register).performClick();
		// Angle brackets in the name are rejected as special characters.
		assertEquals("输入内容包含特殊字符，请重新输入", toast());
		type(R.id.et_name, "wangwu");
		// A surrogate pair appended to the unit is rejected the same way.
		type(R.id.et_unit, "技术部\uD83D\uDE00");
		act.findViewById(R.id.btn_register).performClick();
		assertEquals("输入内容包含特殊字符，请重新输入", toast());
		// None of these attempts reached the server, so it holds no code for this number.
		assertNull(AppServer.smsCode("13900000005"));
	}

	@Test
	public void serverRefusals() {
		// 已注册的手机号：服务器的消息，按钮恢复
		type(R.id.et_name, "zhaoliu");
		type(R.id.et_phone, "13800000001");
		sendCode.performClick();
		// The button becoming enabled again signals that the refusal was handled.
		TestSupport.waitFor("refusal", sendCode::isEnabled);
		assertEquals("该手机号已注册", toast());
		// The button text returns to its starting label instead of a countdown.
		assertEquals("获取验证码", sendCode.getText().toString());

		// 验证码不对：服务器的消息
		String code = requestCode("13900000004");
		type(R.id.et_code, code + "0");
		act.findViewById(R.id.btn_register).performClick();
		// The toast carries the server's message, so the test waits for the asynchronous reply.
		TestSupport.waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// 用户名已被占用（80009）：失败对话框
		type(R.id.et_name, "zhangsan");
		type(R.id.et_code, code);
		act.findViewById(R.id.btn_register).performClick();
		// Waits until the latest dialog is no longer the progress dialog, meaning the failure
		// dialog has replaced it.
		TestSupport.waitFor("failure dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.resign_fail), shadowOf(dialog).getMessage().toString());
		// The activity stays open after a failed registration so the user can try again.
		assertFalse(act.isFinishing());
	}

	@Test
	public void toLoginGoesBack() {
		act.findViewById(R.id.btn_tologin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
