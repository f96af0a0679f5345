/*
 * Hands dip2px, screen width, screen height and density to DisplayUtils without changing arguments
 * or results. getDpi reads DisplayUtils.getDensityDpi under a shorter name.
 */
package com.bravadex.android.utils;

import android.content.Context;

/**
 * The name some callers use for DisplayUtils; each call goes there.
 */
public final class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static int getDpi(Context context) {
        return DisplayUtils.getDensityDpi(context);
    }
}
