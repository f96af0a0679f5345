/*
 * Converts a length in dp to pixels for the context's display by passing it straight on.
 */
package com.melnetro.android.util;

import android.content.Context;

import com.bravadex.android.utils.DisplayUtils;

/**
 * Old name of {@link DisplayUtils#dip2px}.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }
}
