/*
 * A RelativeLayout that reports every layout pass to an optional listener after placing its
 * children. Because it inherits from FitSystemWindowsRelativeLayout, it also forwards
 * system-window insets, and each listener is set independently.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;

public class LayoutWatchRelativeLayout extends FitSystemWindowsRelativeLayout {

    public interface OnLayoutListener {
        public void onLayout(boolean changed, int left, int top, int right, int bottom);
    }

    private OnLayoutListener onLayoutListener;

    public LayoutWatchRelativeLayout(Context context) {
        super(context);
    }

    public LayoutWatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutWatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out before the callback, so the listener sees their final positions.
        super.onLayout(changed, left, top, right, bottom);
        if (null != onLayoutListener) {
            onLayoutListener.onLayout(changed, left, top, right, bottom);
        }
    }
}
