package com.bravadex.android.readsdk.widget;

/**
 * The host of a tree of {@link ReadSdkBaseView}s: it hears of bound changes, layout and redraw
 * requests, runs posted callbacks and gives the drawable state.
 */
public interface DrawCallback {

    void onBoundsChanged(ReadSdkBaseView view);

    void requestLayout();

    void invalidate();

    void postCallback(Runnable r, long delayMs);

    void removeCallbacks(Runnable r);

    int[] getDrawableState();
}
