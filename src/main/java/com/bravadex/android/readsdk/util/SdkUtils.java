/*
 * Collects static helpers for logging under the "ReadSdk" tag, screen geometry, float comparison,
 * percent text and the engine cache path. Screen edges come from the display's real metrics, and
 * getMaxScreenSize and getMinScreenSize pick the longer or shorter edge so the result does not
 * depend on orientation.
 */
package com.bravadex.android.readsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bravadex.android.readsdk.style.ReaderConstants;

import java.io.File;
import java.lang.reflect.Method;

/**
 * SDK 通用方法
 */
public class SdkUtils {

    public static void log(final String msg) {
        Log.d("ReadSdk", msg);
    }

    public static void logTagged(String tag, String msg) {
        Log.d("ReadSdk", tag + " : " + msg);
    }

    /**
     * 获取屏幕最大边长
     *
     * @param context context
     * @return 最大边长
     */
    public static int getMaxScreenSize(Context context) {
        int[] sizes = getScreenSizes(context);
        // Comparing width with height makes the result the same in portrait and landscape.
        return max(sizes[1], sizes[0]);
    }

    /**
     * 获取屏幕最小边长
     *
     * @param context context
     * @return 最小边长
     */
    public static int getMinScreenSize(Context context) {
        int[] sizes = getScreenSizes(context);
        return min(sizes[1], sizes[0]);
    }

    private static int[] getScreenSizes(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realSize = new DisplayMetrics();
        try {
            // getRealMetrics is called by reflection first. If that throws, the catch calls it
            // directly on API 17 and above, or falls back to getMetrics, which may leave out
            // system decoration areas.
            Method mGetRawH = Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRawH.invoke(display, realSize);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(realSize);
            } else {
                display.getMetrics(realSize);
            }
        }
        // Index 0 is the width and index 1 is the height, both in pixels.
        return new int[]{realSize.widthPixels, realSize.heightPixels};
    }

    /**
     * 取得状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight() {
        // Reads the framework's own status_bar_height dimension through system resources, so no
        // Context is needed.
        return Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }

    private static int max(int a, int b) {
        return a > b ? a : b;
    }

    private static int min(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * 比较两个float是否相等
     *
     * @param a float 1
     * @param b float 2
     * @return boolean
     */
    public static boolean isFloatEqual(float a, float b) {
        // Values count as equal when they differ by less than 1e-7.
        return Math.abs(a - b) < 0.0000001;
    }

    /**
     * 格式化百分比
     *
     * @param percent 百分比
     */
    public static String formatPercent(float percent) {
        // Input is clamped to 0–100 before formatting. For example, -5 is formatted as 0 and 130
        // as 100, each with "%" appended.
        percent = percent <= 0F ? 0F : (percent >= 100F ? 100F : percent);
        return ReaderConstants.DECIMAL_FORMAT.format(percent) + "%";
    }


    private static String getExternalCacheDirPath(Context context) {
        String externalCacheDir = "";
        // Returns an empty string when the external cache dir is absent, missing on disk or not
        // writable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File file = context.getExternalCacheDir();
            if (file != null && file.exists() && file.canWrite()) {
                externalCacheDir = file.getAbsolutePath();
            }
        }
        return externalCacheDir;
    }

    public static String getCacheDirPath(Context context) {
        String path = null;

        // The external path is looked up twice, once to test it and once to build the result. The
        // method returns null, not an empty string, when no usable external cache exists.
        if (!TextUtils.isEmpty(getExternalCacheDirPath(context))) {
            path = getExternalCacheDirPath(context) + "/readsdk/engine/cachedir";
        }
        return path;
    }

    public static String getEmptyString() {
        return "";
    }
}
