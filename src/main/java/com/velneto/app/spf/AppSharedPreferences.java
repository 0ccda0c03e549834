/*
 * Wraps one private SharedPreferences file, chosen by name, and stores and reads every value as a
 * string.
 */
package com.velneto.app.spf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：按名称打开的SharedPreferences，值都以字符串保存
 */
public class AppSharedPreferences {

	private final SharedPreferences spf;

	public AppSharedPreferences(Context context, String name) {
		spf = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean save(String key, String value) {
		// commit writes synchronously and returns whether the write succeeded; save and clear pass
		// that result back to the caller.
		return spf.edit().putString(key, value).commit();
	}

	// 没有保存过返回null
	public String get(String key) {
		return spf.getString(key, null);
	}

	public boolean clear() {
		return spf.edit().clear().commit();
	}
}
