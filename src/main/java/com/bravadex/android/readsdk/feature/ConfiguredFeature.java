/*
 * Turns listeners that were built elsewhere into a ReaderFeature, so no subclass is needed for
 * each feature. The private constructor stores a surface, a gesture and a page listener. The
 * getters return these in place of the null defaults from AbstractFeature.
 */
package com.bravadex.android.readsdk.feature;

import com.bravadex.android.readsdk.api.ReaderSdk;

public class ConfiguredFeature extends AbstractFeature {
    private PageEventListener pageListener;
    private SurfaceListener surfaceListener;
    private GestureListener gestureListener;

    /**
     * This is the only way to build one, and it supplies just a page listener, so
     * getSurfaceListener and getGestureListener return null; BackgroundPainter.create builds its
     * feature this way.
     */
    public static ReaderFeature create(ReaderSdk reader, PageEventListener listener) {
        return new ConfiguredFeature(reader, null, null, listener);
    }

    /**
     * The argument order differs from the factory: the surface and gesture listeners come before
     * the page listener.
     */
    private ConfiguredFeature(ReaderSdk reader, SurfaceListener surfaceListener,
                              GestureListener gestureListener, PageEventListener listener) {
        super(reader);
        this.surfaceListener = surfaceListener;
        this.gestureListener = gestureListener;
        this.pageListener = listener;
    }

    @Override
    public PageEventListener getPageListener() {
        return pageListener;
    }

    @Override
    public SurfaceListener getSurfaceListener() {
        return surfaceListener;
    }

    @Override
    public GestureListener getGestureListener() {
        return gestureListener;
    }
}
