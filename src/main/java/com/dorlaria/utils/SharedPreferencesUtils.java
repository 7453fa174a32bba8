/*
 * Static getters and setters that each fetch the default preferences of the application context
 * from BaseApp.getApplicationInstance(). Every setter commits with apply, so the new value can be
 * read at once while the disk write finishes in the background.
 */
package com.dorlaria.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorlaria.app.BaseApp;

/**
 * 应用级SharedPreferences的读写工具，使用应用默认的偏好文件
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApp.getApplicationInstance());
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * Reading a key that was stored with another type, such as one written by setInt, throws
	 * ClassCastException.
	 */
	public static long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void setLong(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).apply();
	}
}
