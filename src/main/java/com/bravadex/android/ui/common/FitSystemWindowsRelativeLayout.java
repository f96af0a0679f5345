/*
 * A RelativeLayout that reports every inset rectangle reaching fitSystemWindows to an optional
 * listener, then applies the normal handling. LayoutWatchRelativeLayout extends it, so layouts of
 * that kind report insets as well.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FitSystemWindowsRelativeLayout extends RelativeLayout implements FitSystemWindowsAware {

    private FitSystemWindowsListener fitSystemWindowsListener;

    public FitSystemWindowsRelativeLayout(Context context) {
        super(context);
    }

    public FitSystemWindowsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemWindowsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnFitSystemWindowsListener(FitSystemWindowsListener listener) {
        this.fitSystemWindowsListener = listener;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The listener runs before super, so it sees the insets before the superclass has applied
        // them. Setting null stops the calls.
        if (fitSystemWindowsListener != null) {
            fitSystemWindowsListener.onFitSystemWindows(insets);
        }
        return super.fitSystemWindows(insets);
    }
}
