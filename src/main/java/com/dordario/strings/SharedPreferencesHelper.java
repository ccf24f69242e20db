package com.dordario.strings;

import android.content.SharedPreferences;

import com.dordario.motiontennis.ApplicationHooks;

/**
 * Static access to the app's private preferences (ApplicationHooks.getSharedPreferences()).
 * Called from the main thread and from background threads. Writes use commit(), so a value is
 * in memory and on disk before the setter returns and any thread reads it at once.
 */
public class SharedPreferencesHelper {

	private static SharedPreferences preferences() {
		return ApplicationHooks.getSharedPreferences();
	}

	public static boolean contains(String key) {
		return preferences().contains(key);
	}

	/**
	 * @return the stored value, false when the key is absent
	 */
	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}

	public static void setBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defaultValue) {
		return preferences().getInt(key, defaultValue);
	}

	public static void setInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	/**
	 * @return the stored value, 0 when the key is absent
	 */
	public static long getLong(String key) {
		return getLong(key, 0);
	}

	public static long getLong(String key, long defaultValue) {
		return preferences().getLong(key, defaultValue);
	}

	public static void setLong(String key, long value) {
		preferences().edit().putLong(key, value).commit();
	}

	public static String getString(String key, String defaultValue) {
		return preferences().getString(key, defaultValue);
	}

	public static void setString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static float getFloat(String key, float defaultValue) {
		return preferences().getFloat(key, defaultValue);
	}

	public static void setFloat(String key, float value) {
		preferences().edit().putFloat(key, value).commit();
	}
}
