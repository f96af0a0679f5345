package com.bravadex.android.blur.builder.operation;

import android.graphics.Bitmap;

import com.bravadex.android.blur.Blur;
import com.bravadex.android.blur.blur.EBlurAlgorithm;
import com.bravadex.android.blur.builder.BlurBuilder;
import com.bravadex.android.blur.builder.ImageReference;
import com.bravadex.android.blur.builder.processor.BitmapProcessor;
import com.bravadex.android.blur.cache.CacheCallback;

/**
 * One blur of one bitmap, set up by chained calls and run by {@link #blur()} on the calling
 * thread: the source is scaled down by the down-sample factor, blurred, passed through the
 * processor, and kept in the cache under the cache key (a cached bitmap is returned instead when
 * there is one).
 */
public class BlurOperation {

    private final BlurBuilder builder;
    private final ImageReference reference;
    private int radius = 8;
    private int downSample = 1;
    private boolean cacheEnabled = true;
    private CacheCallback cache;
    private Object cacheKey;
    private String tag;
    private boolean sync;
    private EBlurAlgorithm algorithm = EBlurAlgorithm.RS_BOX_5x5;
    private BitmapProcessor processor;

    public BlurOperation(BlurBuilder builder, ImageReference reference) {
        this.builder = builder;
        this.reference = reference;
    }

    public BlurOperation radius(int radius) {
        this.radius = radius;
        return this;
    }

    public BlurOperation downSample(int factor) {
        this.downSample = Math.max(1, factor);
        return this;
    }

    public BlurOperation noCache() {
        cacheEnabled = false;
        return this;
    }

    public BlurOperation cache(CacheCallback cache) {
        this.cache = cache;
        return this;
    }

    public BlurOperation cacheKey(Object key) {
        this.cacheKey = key;
        return this;
    }

    public BlurOperation tag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Marks the operation as run on the calling thread.
     */
    public BlurOperation sync() {
        this.sync = true;
        return this;
    }

    public BlurOperation algorithm(EBlurAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public BlurOperation processor(BitmapProcessor processor) {
        this.processor = processor;
        return this;
    }

    public Bitmap blur() {
        boolean useCache = cacheEnabled && cache != null && cacheKey != null;
        if (useCache) {
            Bitmap cached = cache.getCache(cacheKey);
            if (cached != null) {
                Blur.debugLog(tag, "cache hit " + cacheKey);
                return cached;
            }
        }
        Bitmap source = reference.getBitmap();
        if (downSample > 1) {
            source = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / downSample),
                    Math.max(1, source.getHeight() / downSample), true);
        }
        Bitmap result = builder.blur(source, radius, algorithm);
        if (processor != null) {
            result = processor.process(result);
        }
        if (useCache && result != null) {
            cache.putCache(cacheKey, result);
        }
        Blur.debugLog(tag, "blurred, radius " + radius + (sync ? ", sync" : ""));
        return result;
    }
}
