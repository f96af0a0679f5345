package com.bravadex.tmreader.ui.image.crop.util;

import android.content.Context;

/**
 * Sizes shared by the crop views.
 */
public class CropUtils {

    private static final float TOUCH_PADDING_DP = 24f;

    /**
     * How far (px) from an edge of the crop window a touch still grabs that edge.
     */
    public static float getTouchPadding(Context context) {
        return TOUCH_PADDING_DP * context.getResources().getDisplayMetrics().density;
    }
}
