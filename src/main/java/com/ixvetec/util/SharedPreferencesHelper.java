/*
 * Every getter and setter opens the same private preferences file by name and reads or writes one
 * typed key. Setters use apply, so a later read in the process sees the value at once while the
 * disk write happens in the background.
 */
package com.ixvetec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences (one file, "app_prefs").
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "app_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static long getLongPreference(Context context, String key, long defaultValue) {
		return prefs(context).getLong(key, defaultValue);
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void setPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * This overload also stores int values, which widen to long. A key must be read back with the
	 * getter of the type it was written with, or SharedPreferences throws a ClassCastException.
	 */
	public static void setPreference(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void setPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
