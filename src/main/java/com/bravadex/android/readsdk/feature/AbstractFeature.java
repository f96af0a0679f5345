/*
 * Base for reader features that holds an enable flag and the ReaderSdk it was built with. The
 * resume and pause hooks do nothing, and all three listener getters return null, so a subclass
 * overrides only the hooks it takes part in.
 */
package com.bravadex.android.readsdk.feature;

import com.bravadex.android.readsdk.api.ReaderSdk;

public abstract class AbstractFeature implements ReaderFeature {
    /**
     * Starts true, so a new feature counts as enabled until setEnable(false) is called.
     */
    private boolean mEnable = true;
    private final ReaderSdk reader;

    public AbstractFeature(ReaderSdk reader) {
        this.reader = reader;
    }

    @Override
    public boolean isEnabled() {
        return mEnable;
    }

    @Override
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public ReaderSdk getReader() {
        return reader;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public PageEventListener getPageListener() {
        return null;
    }

    @Override
    public SurfaceListener getSurfaceListener() {
        return null;
    }

    @Override
    public GestureListener getGestureListener() {
        return null;
    }
}
