/*
 * Wraps android.util.Log behind one static switch: each level method logs only while sIsLogEnable
 * is true, and the long-named methods delegate to the short ones, so the switch covers them too.
 */
package com.bravadex.android.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Starts true, so logging is on until disableLog is called.
     */
    private static boolean sIsLogEnable = true;

    public static void disableLog() {
        sIsLogEnable = false;
    }

    public static void enableLog() {
        sIsLogEnable = true;
    }

    public static boolean isLogEnabled() {
        return sIsLogEnable;
    }

    public static void d(String tag, String msg) {
        if (sIsLogEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sIsLogEnable) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sIsLogEnable) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsLogEnable) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sIsLogEnable) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

}
