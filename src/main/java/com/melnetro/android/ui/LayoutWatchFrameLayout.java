/*
 * FrameLayout that reports each of its layout passes to at most one listener, passing on the
 * changed flag and the bounds the framework supplied.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout for Whole View Layout
 */
public class LayoutWatchFrameLayout extends FrameLayout {
    public LayoutWatchFrameLayout(Context context) {
        super(context);
    }

    public LayoutWatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutWatchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnLayoutListener onLayoutListener;

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int
            bottom) {
        // super runs first so the children are already placed when the listener reads their
        // positions.
        super.onLayout(changed, left, top, right, bottom);
        if (null != onLayoutListener) {
            onLayoutListener.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * 当FrameLayout重新布局时的回调
     */
    public interface OnLayoutListener {

        void onLayout(boolean changed, int left, int top, int right, int bottom);
    }
}
