package com.bravadex.android.utils;

import android.content.Context;

/**
 * The name some callers use for DisplayUtils; each call goes there.
 */
public final class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }
}
