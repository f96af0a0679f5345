/*
 * Holds one application Context in a static field; NativeLoader.init sets it, and getAppContext
 * returns null until then.
 */
package com.bravadex.android.security;

import android.content.Context;

public class NativeContext {
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }
}
