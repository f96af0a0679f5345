// Stand-in for the ali-user login SDK's log adapter: it writes to the Android log.
package com.ali.user.mobile.log;

import android.util.Log;

public class TLogAdapter {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
