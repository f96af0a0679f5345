// Stand-in for the login SDK's log adapter: it writes to the Android log.
package com.taobao.login4android.log;

import android.util.Log;

public class LoginTLogAdapter {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
