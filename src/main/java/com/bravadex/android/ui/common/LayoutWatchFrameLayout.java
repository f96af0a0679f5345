/*
 * A FrameLayout that tells an optional listener about every layout pass, with the same arguments
 * it received. The listener is called after the children have been positioned, so it can read
 * their final bounds; setting null stops the calls.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LayoutWatchFrameLayout extends FrameLayout {

    public interface OnLayoutListener {
        public void onLayout(boolean changed, int left, int top, int right, int bottom);
    }

    private OnLayoutListener onLayoutListener;

    public LayoutWatchFrameLayout(Context context) {
        super(context);
    }

    public LayoutWatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutWatchFrameLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // super runs first so that the children already have their new positions when the listener
        // is told.
        super.onLayout(changed, left, top, right, bottom);
        if (onLayoutListener != null) {
            onLayoutListener.onLayout(changed, left, top, right, bottom);
        }
    }
}
