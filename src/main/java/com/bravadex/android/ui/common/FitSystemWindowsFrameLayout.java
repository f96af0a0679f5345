/*
 * A FrameLayout that gives each inset rectangle arriving in fitSystemWindows to an optional
 * listener before its normal handling. The listener sees the insets before super applies them, and
 * setting null stops the callbacks.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class FitSystemWindowsFrameLayout extends FrameLayout implements FitSystemWindowsAware {

    private FitSystemWindowsListener fitSystemWindowsListener;

    public FitSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    @Override
    public void setOnFitSystemWindowsListener(FitSystemWindowsListener listener) {
        this.fitSystemWindowsListener = listener;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (fitSystemWindowsListener != null) {
            fitSystemWindowsListener.onFitSystemWindows(insets);
        }
        // The superclass result is returned unchanged, so whether the insets count as consumed is
        // the same as for a plain FrameLayout.
        return super.fitSystemWindows(insets);
    }
}
