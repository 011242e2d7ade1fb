/*
 * Typed getters and setters over one private SharedPreferences file. Each call looks the file up
 * again from the given Context, so callers share nothing but the stored values themselves.
 */
package com.pelroria.capi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelroria.capi.Configuration;

/**
 * 配置存取：无论传入哪个 Context，都读写同一个文件 Configuration.PREFS_NAME
 */
public class PreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Configuration.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A missing key reads as the empty string rather than null, so callers test against "".
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply() writes to disk in the background, but the next read sees the new value at once.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}
}
