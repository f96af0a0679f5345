package com.bravadex.android.core.imageloader;

import android.content.Context;

/**
 * An engine with a disk cache. It gets the cache's builder and builds the cache when first used.
 */
public class DiskEngine extends ImageEngine {

    private Cache.Builder cacheBuilder;

    public DiskEngine(Context context) {
        super(context);
    }

    public void setCacheBuilder(Cache.Builder builder) {
        cacheBuilder = builder;
    }

    @Override
    protected synchronized Cache getCache() {
        Cache cache = super.getCache();
        if (cache == null && cacheBuilder != null) {
            cache = new Cache(cacheBuilder);
            setCache(cache);
        }
        return cache;
    }
}
