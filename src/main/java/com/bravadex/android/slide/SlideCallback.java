package com.bravadex.android.slide;

import android.view.View;

/**
 * 侧滑的回调
 * <p>
 * SlideBackHelper treats an offset of 0.99 or more as a finished slide and 0 or below as rest.
 */
public interface SlideCallback {

    /**
     * Invoke when slide offset changed (侧滑的过程监听: offset is the share of the width slid).
     */
    void onSlideOffset(View slidingLayout, float offset);

    /**
     * Invoke when slide state changed (侧滑状态改变).
     */
    void onSlideStateChanged(View slidingLayout,
                             boolean ruffInterrupted);

    /**
     * Invoked after the activity is finished by sliding back (重置侧滑状态).
     */
    void onSlideReset();
}
