/*
 * Stand-in for the Umeng share SDK, written for this project: no share platform is installed
 * here, so every share ends cancelled.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The image of a share: a bitmap, a drawable resource or an image url.
 */
public class UMImage {

    private final Object source;

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}
