/*
 * Holds a process-wide debug flag, false until setDebug is called.
 */
package com.bravadex.android.utils;

public class DebugConfig {
    public static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

}
