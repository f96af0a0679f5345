/*
 * Despite its name, it mixes dp conversion, main-thread posting, soft-keyboard control, status bar
 * height and name building. Each one is handed straight to CommonUtils with its arguments and
 * results untouched.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.view.View;

/**
 * The name some callers use for CommonUtils' thread and UI helpers; each call goes there.
 */
public final class ThreadUtils {

    public static int dip2px(Context context, float dp) {
        return CommonUtils.dip2px(context, dp);
    }

    public static void runOnUiThread(Runnable runnable) {
        CommonUtils.runOnUiThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        CommonUtils.runOnUiThreadDelayed(runnable, delayMillis);
    }

    public static boolean hideSoftInput(Context context, View view) {
        return CommonUtils.hideSoftInput(context, view);
    }

    public static boolean showSoftInput(Context context, View view) {
        return CommonUtils.showSoftInput(context, view);
    }

    public static int getStatusBarHeight(Context context) {
        return CommonUtils.getStatusBarHeight(context);
    }

    /**
     * buildThreadName and createThreadName both call CommonUtils.addThreadPrefix, so the same
     * input gives the same string from either.
     */
    public static String buildThreadName(String name) {
        return CommonUtils.addThreadPrefix(name);
    }

    public static String createThreadName(String name) {
        return CommonUtils.addThreadPrefix(name);
    }

    /**
     * The tag comes from addPackagePrefix, not from the thread-name prefix.
     */
    public static String buildTag(String className) {
        return CommonUtils.addPackagePrefix(className);
    }
}
