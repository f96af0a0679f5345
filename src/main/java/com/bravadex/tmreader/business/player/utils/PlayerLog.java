/*
 * Passes debug, info and error messages to android.util.Log, but only while the static
 * sIsLogEnable flag is true. The flag starts false, and while it is false nothing is written.
 */
package com.bravadex.tmreader.business.player.utils;

import android.util.Log;

public class PlayerLog {

    private static boolean sIsLogEnable;

    public static void debug(String tag, String msg) {
        if (sIsLogEnable) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (sIsLogEnable) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (sIsLogEnable) {
            Log.e(tag, msg);
        }
    }
}
