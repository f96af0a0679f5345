package com.bravadex.android.ui.common;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The name some callers use for CircularBitmapDrawable.
 */
public class RoundedDrawable extends CircularBitmapDrawable {

    public RoundedDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
