package com.velneto.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.MobileLoginDto;
import com.velneto.app.bean.MobileLoginPostDto;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

/** 测试公用：启动服务器替身、等后台请求、以种子用户登录 */
public final class TestSupport {

	private TestSupport() {
	}

	private static final String[] SINGLETONS = {"param.AppParam", "logic.UILogic", "logic.DeviceBindLogic",
			"logic.AdvertiseLogic", "update.UpdateLogic", "util.SecurityCodeUtil", "db.LoginUserDBHelper",
			"db.MessageDBHelper", "db.PlacardDBHelper", "db.NoticeAttachmentDBHelper",
			"activity.MainDrawerLayoutActivity"};

	/** 各测试的 Robolectric 沙箱共用类的静态字段：清掉上一个测试留下的单例（其中的数据库连接属于旧的应用） */
	public static void reset() {
		try {
			for (String name : SINGLETONS) {
				Field f = Class.forName("com.velneto.app." + name).getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void startServer() {
		try {
			AppServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 一边处理主线程消息一边等，直到条件成立（请求在后台线程上真实执行） */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 主线程时钟前进 ms 毫秒，执行其间到期的延时任务 */
	public static void advance(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** 用登录、oauth、用户信息三个接口登录，结果存入 AppParam 与 SPFHelper，和 LoginActivity 一样 */
	public static User login(String name, String password) {
		startServer();
		Gson gson = new Gson();
		UrlBean urls = UrlBean.getInstance();
		MobileLoginPostDto post = new MobileLoginPostDto();
		post.setUserName(name);
		post.setPassword(password);
		MobileLoginDto login = gson.fromJson(ExRMannger.getInstance().post(urls.login_POST(), gson.toJson(post)), MobileLoginDto.class);
		assertTrue(login.isIssuccess());
		AccessTokenDto token = gson.fromJson(ExRMannger.getInstance().get(urls.oauth_GET("sign", String.valueOf(SystemClock.uptimeMillis()), login.getCode())), AccessTokenDto.class);
		String userJson = ExRMannger.getInstance().get(urls.getUser_GET(token.getUid()));
		SPFHelper.saveCurUser(userJson);
		User user = gson.fromJson(userJson, User.class);
		AppParam.getInstance().setCurUser(user);
		AppParam.getInstance().setmAccessTokenDto(token);
		return user;
	}

	/** 网页调用注入的对象（addJavascriptInterface）的方法：和 WebView 一样只能调用标了 @JavascriptInterface 的，之后处理主线程消息 */
	public static void pageCall(android.webkit.WebView view, String name, String method, String... args) {
		Object target = org.robolectric.Shadows.shadowOf(view).getJavascriptInterface(name);
		assertTrue("page has no " + name, target != null);
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				assertTrue(method + " is not callable from the page", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
				try {
					m.setAccessible(true);
					m.invoke(target, (Object[]) args);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail(name + " has no " + method);
	}
}
