// Stand-in for the orange remote-config SDK's logger: it writes to the Android log.
package com.taobao.orange.util;

import android.util.Log;

import java.util.Arrays;

public class OLog {

    /** Logs a message followed by key/value pairs. */
    public static void i(String tag, String message, Object... keyValues) {
        Log.i(tag, message + " " + Arrays.toString(keyValues));
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
