package com.bravadex.android.blur.cache;

import android.graphics.Bitmap;

/**
 * Where an operation keeps and finds its blurred bitmap.
 */
public interface CacheCallback {

    Bitmap getCache(Object key);

    void putCache(Object key, Bitmap bitmap);
}
