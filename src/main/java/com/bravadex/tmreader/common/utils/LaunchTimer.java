/*
 * Measures app and reader start-up durations in debug builds only, logging the milliseconds
 * elapsed since the matching mark call. Each log call must follow its mark; otherwise the start
 * time is 0 and the logged value is the whole current clock reading. Outside debug builds every
 * method does nothing.
 */
package com.bravadex.tmreader.common.utils;

import com.bravadex.android.utils.LogUtils;
import com.melnetro.android.AppConfig;

public class LaunchTimer {

    private static long appStartTime;
    private static long readerStartTime;

    public static void onAppStart() {
        if (AppConfig.DEBUG) {
            LogUtils.info("LaunchTime", "App start");
            appStartTime = System.currentTimeMillis();
        }
    }

    public static void logAppStartTime() {
        if (AppConfig.DEBUG) {
            LogUtils.info("LaunchTime", "App Start Time = " + (System.currentTimeMillis() - appStartTime) + "ms");
        }
    }

    public static void markReaderStart() {
        if (AppConfig.DEBUG) {
            LogUtils.info("LaunchTime", "Reader Start");
            readerStartTime = System.currentTimeMillis();
        }
    }

    public static void logReaderStartTime() {
        if (AppConfig.DEBUG) {
            LogUtils.info("LaunchTime", "Reader Start Time = " + (System.currentTimeMillis() - readerStartTime) + "ms");
        }
    }
}
