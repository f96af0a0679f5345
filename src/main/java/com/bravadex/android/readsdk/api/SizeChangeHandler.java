package com.bravadex.android.readsdk.api;

/**
 * Handles view size changes before the SDK applies them.
 */
public interface SizeChangeHandler {
    /**
     * Size change notice.
     *
     * @param width current width.
     * @param height current height.
     * @param oldWidth previous width.
     * @param oldHeight previous height.
     * @return true if handled; the SDK then does not apply the new size.
     */
    boolean onSizeChanged(int width, int height, int oldWidth, int oldHeight);
}
