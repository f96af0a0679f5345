/*
 * Wraps Settings.System reads and writes so failures come back as false or "" instead of
 * exceptions; only getInt lets its checked exception through.
 */
package com.bravadex.android.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

/**
 * 该类为了统一设置系统设置信息
 * */
public class SystemSettingsUtils {
	/**
	 * Copied from DebugConfig.DEBUG when the class loads, so a later setDebug call does not change
	 * logging here.
	 */
	private static final boolean DEBUG = DebugConfig.DEBUG;

	public static boolean putString(ContentResolver resolver, String name, String value) {
		// Catching Throwable covers a SecurityException when the app may not write system
		// settings; the error is logged only when DEBUG is set.
		try {
			return Settings.System.putString(resolver, name, value);
		} catch (Throwable e) {
		    if (DEBUG) {
	        	Log.e("SystemSettingsUtil", String.valueOf(e));
	        }
		}

		return false;
	}

	public static String getString(ContentResolver resolver, String name) {
		try {
			// The platform returns null for a missing name, but this returns "" after an
			// exception, so callers can see two different empty results.
			return Settings.System.getString(resolver, name);
		} catch (Throwable e) {
		    if (DEBUG) {
	        	Log.e("SystemSettingsUtil", String.valueOf(e));
	        }
		}

		return "";
	}

	public static boolean putInt(ContentResolver resolver, String name, int value) {
		try {
			return Settings.System.putInt(resolver, name, value);
		} catch (Throwable e) {
		    if (DEBUG) {
	        	Log.e("SystemSettingsUtil", String.valueOf(e));
	        }
		}

		return false;
	}

	/**
	 * Throws SettingNotFoundException when the name is missing or its value is not an integer.
	 */
	public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(resolver, name);
	}
}
