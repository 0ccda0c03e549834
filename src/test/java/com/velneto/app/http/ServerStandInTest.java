package com.velneto.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.MobileLoginDto;
import com.velneto.app.bean.MobileLoginPostDto;
import com.velneto.app.bean.RegisterCode;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.server.AppServer;

/** 通过 UrlBean 与 GetRemoteData/PostRemoteData 访问服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {
	private final Gson gson = new Gson();
	private final UrlBean urls = UrlBean.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		AppServer.start();
	}

	@Test
	public void loginWithWrongThenRightPassword() throws Exception {
		MobileLoginDto wrong = gson.fromJson(post(urls.login_POST(), loginJson("zhangsan", "wrong")), MobileLoginDto.class);
		assertFalse(wrong.isIssuccess());
		assertTrue(wrong.getMessage().contains("密码错误"));

		MobileLoginDto right = gson.fromJson(post(urls.login_POST(), loginJson("zhangsan", "123456")), MobileLoginDto.class);
		assertTrue(right.isIssuccess());
		AccessTokenDto token = gson.fromJson(get(urls.oauth_GET("sign", "1", right.getCode())), AccessTokenDto.class);
		assertTrue(token.getUid() > 0);
		assertEquals("张三", gson.fromJson(get(urls.getUser_GET(token.getUid())), User.class).getRealName());
		// 登录码只能用一次
		assertNull(get(urls.oauth_GET("sign", "1", right.getCode())));
	}

	@Test
	public void registerWithBadThenGoodCode() throws Exception {
		String phone = "139" + (10000000 + System.nanoTime() % 90000000);
		MobileLoginDto sent = gson.fromJson(get(urls.getLoginDynamicPassword_GET_Register("sign", "1", phone, "王五" + phone, "sign-in")), MobileLoginDto.class);
		assertTrue(sent.isIssuccess());
		String code = AppServer.smsCode(phone);

		RegisterCode bad = gson.fromJson(get(urls.getUserRegister("sign", "1", phone, "王五" + phone, code.equals("000000") ? "111111" : "000000", "单位")), RegisterCode.class);
		assertNotEquals(0, bad.getCode());
		RegisterCode good = gson.fromJson(get(urls.getUserRegister("sign", "1", phone, "王五" + phone, code, "单位")), RegisterCode.class);
		assertEquals(0, good.getCode());
		RegisterCode again = gson.fromJson(get(urls.getUserRegister("sign", "1", phone, "王五" + phone, code, "单位")), RegisterCode.class);
		assertEquals(80009, again.getCode());
	}

	@Test
	public void readMarkLeavesUnreadList() throws Exception {
		int[] before = gson.fromJson(get(urls.unreadMsg_GET(101)), int[].class);
		assertTrue(before.length > 0);
		get(urls.readMsg_GET(before[0]));
		int[] after = gson.fromJson(get(urls.unreadMsg_GET(101)), int[].class);
		assertEquals(before.length - 1, after.length);
		assertFalse(Arrays.stream(after).anyMatch(id -> id == before[0]));
	}

	private String loginJson(String name, String password) {
		MobileLoginPostDto dto = new MobileLoginPostDto();
		dto.setUserName(name);
		dto.setPassword(password);
		return gson.toJson(dto);
	}

	private String get(String url) throws Exception {
		Listener l = new Listener();
		return finish(new GetRemoteData(RuntimeEnvironment.getApplication(), "get", false, l).execute(url), l);
	}

	private String post(String url, String body) throws Exception {
		Listener l = new Listener();
		return finish(new PostRemoteData(RuntimeEnvironment.getApplication(), "post", false, l).execute(url, body), l);
	}

	/** 等后台请求结束，再让主线程把结果交给监听器 */
	private String finish(AsyncTask<?, ?, String> task, Listener l) throws Exception {
		String content = task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(l.done);
		assertEquals(content, l.data);
		return content;
	}

	private static class Listener implements IRemoteDataListener {
		boolean done;
		String data;

		public void onPreExecute(String tag) {
		}

		public void doInBackground(String tag) {
		}

		public void onPostExecute(String tag) {
		}

		public void didRequestRemoteData(String tag, String data) {
			this.done = true;
			this.data = data;
		}
	}
}
