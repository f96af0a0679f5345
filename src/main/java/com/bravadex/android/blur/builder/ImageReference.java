package com.bravadex.android.blur.builder;

import android.graphics.Bitmap;

/**
 * The bitmap an operation starts from.
 */
public class ImageReference {

    private final Bitmap bitmap;

    public ImageReference(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
