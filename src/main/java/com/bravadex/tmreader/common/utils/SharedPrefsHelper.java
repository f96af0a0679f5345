/*
 * Reads and writes string and int values in the app's SharedPreferences, choosing a named private
 * file or the default preferences by prefsName. Every access looks the file up again through the
 * application context. The put methods apply in the background, while putStringSync commits and
 * returns whether the write succeeded.
 */
package com.bravadex.tmreader.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravadex.tmreader.app.MelneTroApplication;

public class SharedPrefsHelper {

    public static String getString(final String prefsName, final String key,
                                   final String defValue) {
        return getPrefs(prefsName).getString(key, defValue);
    }

    public static void putString(final String prefsName, final String key,
                                 final String value) {
        final SharedPreferences.Editor editor = getPrefs(prefsName).edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, reporting no failure.
        editor.apply();
    }

    public static int getInt(String prefsName, String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return getPrefs(prefsName).getInt(key, defValue);
    }

    public static void putInt(String prefsName, String key, int value) {
        final SharedPreferences.Editor editor = getPrefs(prefsName).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean putStringSync(final String prefsName, final String key,
                                        final String value) {
        final SharedPreferences.Editor editor = getPrefs(prefsName).edit();
        editor.putString(key, value);
        // commit writes on the calling thread, blocking it until storage is updated, and returns
        // false if the write fails.
        return editor.commit();
    }

    private static Context getAppContext() {
        return MelneTroApplication.getAppContext();
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPrefs(final String prefsName) {
        Context c = getAppContext();
        // A null or empty name selects the default preferences, so "" and null read and write the
        // same data.
        if (!TextUtils.isEmpty(prefsName))
            return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        else
            return PreferenceManager.getDefaultSharedPreferences(c);
    }
}
