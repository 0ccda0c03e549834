/*
 * Starts the app the way a device would, against the stub server. It resets leftover singletons,
 * builds the welcome activity and waits until the version check has been saved. It then moves the
 * main clock forward so the delayed switch fires. Next it checks that the login activity was
 * started and the welcome activity is finishing. Finally it builds the login activity from that
 * same intent and prints the text of its visible views.
 */
package com.velneto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velneto.app.activity.LoginActivity;
import com.velneto.app.activity.WelcomeActivity;
import com.velneto.app.spf.SPFHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 启动应用：服务器替身、AppContext、欢迎页；淡入结束后打开登录页并打印它显示的内容（README 的启动命令） */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.startServer();
	}

	@Test
	public void welcomeFadesIntoLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 欢迎页向服务器要最新版本并保存
		TestSupport.waitFor("version check", SPFHelper::isUpdateVersion);
		// Runs every main-thread task due within the next 4100 ms, which includes the welcome
		// page's delayed start of the next activity.
		TestSupport.advance(4100);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// Building from the captured intent gives the login activity the same extras the welcome
		// page sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		StringBuilder screen = new StringBuilder();
		print(login.getWindow().getDecorView(), screen);
		System.out.println("登录页：\n" + screen);
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertTrue(screen.toString().contains("登录"));
	}

	/**
	 * Walks the view tree depth-first. isShown is false when the view or any ancestor is hidden,
	 * so whole hidden subtrees are skipped.
	 */
	private static void print(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// EditText and CompoundButton are both TextView subclasses, so they are checked first
			// and plain TextViews fall through to the last label.
			String kind = v instanceof EditText ? "输入框" : v instanceof CompoundButton ? "勾选" : "文字";
			// Empty text falls back to the hint; the hint may be null, hence the null check below.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				out.append("  [").append(kind).append("] ").append(text).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
