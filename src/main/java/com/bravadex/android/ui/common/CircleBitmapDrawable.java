/*
 * Adds setCircle as another name for setCircular; drawing is inherited unchanged.
 */
package com.bravadex.android.ui.common;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The name some callers use for CircularBitmapDrawable.
 */
public class CircleBitmapDrawable extends CircularBitmapDrawable {

    public CircleBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setCircle(boolean circle) {
        setCircular(circle);
    }
}
