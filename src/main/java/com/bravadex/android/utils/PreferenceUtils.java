/*
 * Reads and writes one SharedPreferences file named after the package, using the Context from
 * AppContextHolder, so setAppContext must have run first. Every write is committed synchronously
 * on the calling thread.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtils {


    public static String getString(String key, String defValue) {
        SharedPreferences sp = getDefaultSharedPreferences(getAppContext());
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences pref = getDefaultSharedPreferences(getAppContext());
        return pref.getBoolean(key, defValue);
    }

    public static void remove(String key) {
        SharedPreferences pref = getDefaultSharedPreferences(getAppContext());
        // Skips opening an editor and committing when the key is absent.
        if (pref.contains(key)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(getAppContext()).edit();
        editor.putBoolean(key, value);
        // commit blocks until the write finishes, and its boolean result is discarded.
        editor.commit();
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(getAppContext()).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static Context getAppContext() {
        return AppContextHolder.getAppContext();
    }

    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        SdkVersions.isHoneycombOrLater();
        // 始终使用 MODE_MULTI_PROCESS
        String preferenceName = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(preferenceName,
                Context.MODE_MULTI_PROCESS);
    }
}
