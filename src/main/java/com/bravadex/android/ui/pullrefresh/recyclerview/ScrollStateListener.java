package com.bravadex.android.ui.pullrefresh.recyclerview;

/**
 * Callbacks for the start and stop of a smooth scroll.
 */
public interface ScrollStateListener {

    void onStart();

    /**
     * Called at most once per smooth scroll, after the scroller has stopped.
     */
    void onStop();
}
