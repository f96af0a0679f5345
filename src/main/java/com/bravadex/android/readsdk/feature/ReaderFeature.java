/*
 * Contract for a pluggable reader feature: an enable flag, resume and pause hooks, and three
 * listener getters, which AbstractFeature returns as null by default.
 */
package com.bravadex.android.readsdk.feature;

public interface ReaderFeature {

    void setEnable(boolean enable);

    boolean isEnabled();

    void onResume();

    void onPause();

    PageEventListener getPageListener();

    SurfaceListener getSurfaceListener();

    GestureListener getGestureListener();
}
