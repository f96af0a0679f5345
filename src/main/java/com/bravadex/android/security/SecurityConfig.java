/*
 * Holds process-wide security settings in static fields: a debug flag that starts false and is
 * read through isDebug, and an application Context set through setAppContext.
 */
package com.bravadex.android.security;

import android.content.Context;

public class SecurityConfig {
    private static boolean sDebug = false;

    public static void setAppContext(Context appContext) {
        SecurityConfig.sAppContext = appContext;
    }

    private static Context sAppContext = null;

    public static void setDebug(boolean level) {
        SecurityConfig.sDebug = level;
    }

    public static boolean isDebug() {
        return SecurityConfig.sDebug;
    }
}
