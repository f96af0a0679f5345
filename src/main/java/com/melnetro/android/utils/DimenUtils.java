/*
 * Converts a whole number of dp to pixels; the result comes unchanged from DisplayUtils.
 */
package com.melnetro.android.utils;

import android.content.Context;

import com.bravadex.android.utils.DisplayUtils;

/**
 * Old name of {@link DisplayUtils#dip2px}.
 */
public class DimenUtils {

    public static int toPx(Context context, int dp) {
        return DisplayUtils.dip2px(context, dp);
    }
}
