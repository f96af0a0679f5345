// Stand-in for the tao log (TLog) SDK's logger: it writes to the Android log.
package com.taobao.tao.log;

import android.util.Log;

public class TLog {

    public static void logw(String tag, String message) {
        Log.w(tag, message);
    }
}
