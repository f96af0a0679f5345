package com.bravadex.android.readsdk.api;

import android.content.Context;

/**
 * Global SDK configuration: application context and debug flag.
 */
public class SdkConfig {

    /** Debug flag; enables debug logs. */
    public static boolean DEBUG = false;

    /**
     * Set by each ReaderSdk constructor; the most recent one wins.
     */
    private static Context sAppContext;

    /**
     * @return debug state.
     */
    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * @return the application context.
     * @throws IllegalStateException if setAppContext() has not been called.
     */
    public static Context getAppContext() {
        // Fails fast instead of returning null, so callers need no null check.
        if (sAppContext == null) {
            throw new IllegalStateException("context = null, 是否忘记调用setAppContext()方法？");
        }
        return sAppContext;
    }

    /**
     * @param context application context.
     */
    public static void setAppContext(Context context) {
        sAppContext = context;
    }

}
