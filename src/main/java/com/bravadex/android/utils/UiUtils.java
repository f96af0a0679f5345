package com.bravadex.android.utils;

import android.content.Context;

/**
 * The name some callers use for CommonUtils' UI helpers; each call goes there.
 */
public final class UiUtils {

    public static int dip2px(Context context, float dp) {
        return CommonUtils.dip2px(context, dp);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        CommonUtils.postDelayed(runnable, delayMillis);
    }

    public static int getStatusBarHeight(Context context) {
        return CommonUtils.getStatusBarHeight(context);
    }
}
