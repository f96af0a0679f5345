package com.bravadex.android.slide;

import android.view.View;

/**
 * SlideBackHelper treats an offset of 0.99 or more as a finished slide and 0 or below as rest.
 */
public interface SlideCallback {

    /**
     * Invoke when slide offset changed.
     */
    void onSlideOffset(View slidingLayout, float offset);

    /**
     * Invoke when slide state changed.
     */
    void onSlideStateChanged(View slidingLayout,
                             boolean ruffInterrupted);

    /**
     * Invoked after the activity is finished by sliding back.
     */
    void onSlideReset();
}
