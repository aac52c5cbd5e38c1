/*
 * Static helpers over one private preferences file that the checker uses to keep, per app name,
 * the millisecond time of the last upgrade check. getLong returns 0 for a missing key, which makes
 * the next check due at once; putLong and remove write with commit, which stores the change
 * synchronously before returning.
 */
package com.ralderel.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

public class UpgradePreferences {
	private static String PREFS_NAME = "ralderel_upgrade_checker";

	public static long getLong(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void remove(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
}
