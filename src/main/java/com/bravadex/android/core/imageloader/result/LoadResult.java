package com.bravadex.android.core.imageloader.result;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * What one image load gives its callbacks.
 */
public class LoadResult {

    /** The request data the load was made for. */
    public Object data;

    /** Where the image was read from: the cache file's uri, or the request url. */
    public String sourceUri;

    public Bitmap bitmap;

    public Drawable drawable;

    /** The image (or, for a load that does not decode, its cache file) was obtained. */
    public boolean success;

    /** A bitmap or drawable was obtained. */
    public boolean loaded;

    /** Too large for one texture: the bitmap is scaled down, the full image is in the cache file. */
    public boolean isLargeImage;
}
