// Stand-in for the mtop SDK's logger: it writes to the Android log.
package mtopsdk.common.util;

import android.util.Log;

public class TBSdkLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
