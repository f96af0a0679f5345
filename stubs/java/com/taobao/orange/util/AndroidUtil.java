// Stand-in for the orange SDK's Android helper: work threads run at background priority.
package com.taobao.orange.util;

import android.os.Process;

public class AndroidUtil {

    public static void setThreadPriority() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
