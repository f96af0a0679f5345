package com.bravadex.android.core.imageloader.fetcher;

import android.content.Context;

import com.bravadex.android.core.imageloader.options.LoadOptions;

/**
 * Load options made for one context; a caller overrides how the image is opened and decoded.
 */
public class ImageFetcher extends LoadOptions {

    protected final Context context;

    public ImageFetcher(Context context) {
        this.context = context.getApplicationContext();
    }
}
