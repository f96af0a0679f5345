package com.bravadex.android.blur.builder.processor;

import android.graphics.Bitmap;

/**
 * A step run on the blurred bitmap before it is cached and returned.
 */
public interface BitmapProcessor {

    Bitmap process(Bitmap bitmap);

    String getKey();
}
