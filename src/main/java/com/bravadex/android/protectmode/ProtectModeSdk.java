/*
 * Static entry point that keeps the Application and the configuration. init stores both and
 * registers a ForegroundTracker, so the overlay follows the app's foreground state. While config
 * is null, the getters fall back to no callback, debug off and opaque white. The preferences
 * accessor needs the Application, so init must run before any protect-mode call.
 */
package com.bravadex.android.protectmode;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ProtectModeSdk {

    private static ProtectModeConfig config;
    private static Application application;

    public static void init(Application application, ProtectModeConfig config) {
        ProtectModeSdk.application = application;
        ProtectModeSdk.config = config;
        // Each call registers one more tracker, each keeping its own activity count.
        ProtectModeSdk.application.registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    static Context getContext() {
        if (application == null && ProtectModeSdk.isDebug()) {
            Log.e("ProtectModeSdkEngine", "getContext: need to call onInit() before getContext()!");
        }
        return application;
    }

    static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    static MessageCallback getCallback() {
        return config != null ? config.getCallback() : null;
    }

    static boolean isDebug() {
        return config != null && config.isDebug();
    }

    static int getColor() {
        return config != null ? config.getColor() : 0xFFFFFFFF;
    }
}
