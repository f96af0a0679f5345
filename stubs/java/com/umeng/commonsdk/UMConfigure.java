/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.commonsdk;

public final class UMConfigure {

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
