/*
 * Static helpers shared by the Robolectric tests. reset and startServer prepare a clean stub
 * server and clear singletons left over from the previous test. waitFor, advance, settle and
 * waitAsyncTasks drive the main looper while background requests finish. login, loadAds, drag,
 * release, pageCall, setUrl and serverData set up or act on app state as the real screens would.
 * Tests call reset first, then login or startServer.
 */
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
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

/** 测试公用：启动服务器替身、等后台请求、以种子用户登录 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Each name is relative to com.velneto.app and must declare a static field named instance;
	 * otherwise reset throws a RuntimeException.
	 */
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
				// Database helpers are closed before the field is cleared.
				if (f.get(null) instanceof com.velneto.app.db.BaseDBHelper) {
					((com.velneto.app.db.BaseDBHelper) f.get(null)).close(); // 关掉上个测试打开的库，不留给后面的测试
				}
				f.set(null, null);
			}
			// LAX turns off all StrictMode VM checks for the test process.
			android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
			AppServer.reset();
		} catch (ReflectiveOperationException | java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 端口被另一个测试进程占用时等它结束（开发时可能并行跑多个测试进程） */
	public static void startServer() {
		// Only a BindException is retried, once per second. The loop throws after 602 attempts and
		// 601 sleeps, about ten minutes. Any other failure throws at once.
		for (int tries = 0; ; tries++) {
			try {
				AppServer.start();
				return;
			} catch (BindException e) {
				if (tries > 600) {
					throw new RuntimeException(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 一边处理主线程消息一边等，直到条件成立（请求在后台线程上真实执行） */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 20 s deadline uses nanoTime; fail throws an AssertionError, which ends the loop.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what);
			}
			// Delivers main-thread messages, such as response callbacks posted by background
			// threads, then sleeps 10 ms so those threads can progress.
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
		// Tasks due within ms run in time order; advance(0) runs only what is already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** 改 url.properties 中的一个地址，返回原来的（UrlBean 单例在测试间保留，用完要改回） */
	public static String setUrl(String key, String path) throws ReflectiveOperationException {
		Field f = UrlBean.class.getDeclaredField("pro");
		f.setAccessible(true);
		// Properties.setProperty returns the previous value, or null if the key was absent.
		return (String) ((Properties) f.get(UrlBean.getInstance())).setProperty(key, path);
	}

	/** 等 OkHttp 的请求（含回复引出的下一个）都做完，不留到下一个测试 */
	public static void settle() {
		okhttp3.Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
		// Repeats because a callback run by idling the looper may start another call after the
		// count had reached 0.
		do {
			waitFor("requests done", () -> d.runningCallsCount() == 0);
			ShadowLooper.idleMainLooper();
		} while (d.runningCallsCount() > 0);
	}

	/** 用登录、oauth、用户信息三个接口登录，结果存入 AppParam 与 SPFHelper，和 LoginActivity 一样 */
	public static User login(String name, String password) {
		// Starts the server itself, so login works without an earlier startServer call.
		startServer();
		Gson gson = new Gson();
		UrlBean urls = UrlBean.getInstance();
		MobileLoginPostDto post = new MobileLoginPostDto();
		post.setUserName(name);
		post.setPassword(password);
		MobileLoginDto login = gson.fromJson(ExRMannger.getInstance().post(urls.login_POST(), gson.toJson(post)), MobileLoginDto.class);
		// Checked before the oauth call, which needs the code from a successful login.
		assertTrue(login.isIssuccess());
		AccessTokenDto token = gson.fromJson(ExRMannger.getInstance().get(urls.oauth_GET("sign", String.valueOf(SystemClock.uptimeMillis()), login.getCode())), AccessTokenDto.class);
		String userJson = ExRMannger.getInstance().get(urls.getUser_GET(token.getUid()));
		// The raw JSON is saved to SPFHelper, and the parsed user and token go into AppParam.
		SPFHelper.saveCurUser(userJson);
		User user = gson.fromJson(userJson, User.class);
		AppParam.getInstance().setCurUser(user);
		AppParam.getInstance().setmAccessTokenDto(token);
		return user;
	}

	/** 在列表上按下并拖动 dy 像素（正为下拉，负为上拉），不松手 */
	public static void drag(android.view.View list, float dy) {
		// One timestamp for every event. The ten MOVE steps each cover dy/10: dy = 150 gives y =
		// 215, 230, and so on up to 350.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
		}
	}

	/** 松手（接在 drag 之后） */
	public static void release(android.view.View list) {
		long t = SystemClock.uptimeMillis();
		// UP is sent at the starting y, the same as in drag.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** 服务器替身的一组种子数据（如 "news"、"activities"），测试可临时改动 */
	public static com.google.gson.JsonArray serverData(String name) {
		try {
			// Reads a static field of AppServer by name; the returned array is the same object the
			// server holds, so changing it changes what the server serves.
			Field f = AppServer.class.getDeclaredField(name);
			f.setAccessible(true);
			return (com.google.gson.JsonArray) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 网页调用注入的对象（addJavascriptInterface）的方法：和 WebView 一样只能调用标了 @JavascriptInterface 的，之后处理主线程消息 */
	public static void pageCall(android.webkit.WebView view, String name, String method, String... args) {
		// getMethods lists only public methods, inherited ones included. The first one with a
		// matching name and argument count is used, and every argument is passed as a String.
		Object target = org.robolectric.Shadows.shadowOf(view).getJavascriptInterface(name);
		assertTrue("page has no " + name, target != null);
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				assertTrue(method + " is not callable from the page", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
				try {
					m.setAccessible(true);
					// The cast spreads the varargs array into separate arguments, rather than
					// passing it as a single one.
					m.invoke(target, (Object[]) args);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no method matched both name and argument count.
		fail(name + " has no " + method);
	}

	/** 等先前交给 AsyncTask（GetRemoteData 等）的请求做完：它们在同一个串行执行器上依次运行 */
	public static void waitAsyncTasks() {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		// The serial executor runs tasks in order, so this marker is set only after every earlier
		// task has finished.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor("earlier requests", done::get);
	}

	/** 登录后取广告（AdvertiseLogic 启动 RemoteDateService），等它存下广告并缓存好图片 */
	public static void loadAds() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		com.velneto.app.logic.AdvertiseLogic logic = com.velneto.app.logic.AdvertiseLogic.getInstance(app);
		logic.getAdvertise(AppParam.getInstance().getCurUser().getEnterpriseId());
		// Robolectric records a started service without running it, so the recorded intent is used
		// to build and start the service here.
		android.content.Intent service = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
		org.robolectric.Robolectric.buildService(com.velneto.app.service.RemoteDateService.class, service).create().startCommand(0, 1);
		// Waits until getAdvertiseList(1, 2) returns two entries, then waits for the image of
		// every entry of types 1 and 2 to be cached.
		waitFor("ads", () -> SPFHelper.getAdvertiseList(1, 2).size() == 2);
		for (int type = 1; type <= 2; type++) {
			for (com.velneto.app.bean.AdvertisemenDto ad : SPFHelper.getAdvertiseList(1, type)) {
				waitFor("ad image", () -> logic.isCacheImage(ad.getFilePath()));
			}
		}
	}
}
