/*
 * Keeps the application Context and a main-thread Handler in static fields so other utilities,
 * such as PreferenceUtils and CommonUtils.runOnUiThread, can reach them; both setters must run at
 * startup before any getter is used.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.os.Handler;

public class AppContextHolder {

    private static Context sAppContext;
    private static Handler mainHandler;

    /**
     * Throws IllegalStateException instead of returning null, so a missing setAppContext call
     * fails at its first use.
     */
    public static Context getAppContext() {
        if (sAppContext == null) {
            throw new IllegalStateException("context = null, 是否忘记调用setAppContext()方法？");
        }
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Handler getMainHandler() {
        if (sAppContext == null) {
            throw new IllegalStateException("handler = null, 是否忘记调用setMainHandler()方法？");
        }
        return mainHandler;
    }

    public static void setMainHandler(Handler handler) {
        AppContextHolder.mainHandler = handler;
    }

}
