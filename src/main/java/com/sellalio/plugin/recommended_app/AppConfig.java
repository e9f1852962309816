package com.sellalio.plugin.recommended_app;

import android.content.Context;

/**
 * Small settings kept in the app's preferences, such as the time of the last offline download.
 */
public class AppConfig {
	private static final String PREFS = "app_config";

	/**
	 * The stored value as a Long; 0 when none is stored yet.
	 */
	public static Object getConfigration(Context context, String key) {
		return Long.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, 0));
	}

	public static void setConfigration(Context context, String key, long value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}
}
