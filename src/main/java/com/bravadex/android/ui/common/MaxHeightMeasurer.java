package com.bravadex.android.ui.common;

import android.view.View.MeasureSpec;

/**
 * Turns a view's measure specs into ones that let it grow no higher than a maximum.
 */
public class MaxHeightMeasurer {

    private final int maxHeight;
    private int measuredWidth;
    private int measuredHeight;

    public MaxHeightMeasurer(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * The width spec is kept; the height spec becomes "at most" the smaller of its size and the
     * maximum (an unspecified height gets the maximum).
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = widthMeasureSpec;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int height = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
        measuredHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
