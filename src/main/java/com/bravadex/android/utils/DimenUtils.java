package com.bravadex.android.utils;

import android.content.Context;

/**
 * The name some callers use for DisplayUtils.dip2px.
 */
public final class DimenUtils {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }
}
