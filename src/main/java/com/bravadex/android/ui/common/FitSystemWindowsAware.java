/*
 * Contract for layouts that pass the system-window insets they receive to a listener set through
 * the setter.
 */
package com.bravadex.android.ui.common;

import android.graphics.Rect;

public interface FitSystemWindowsAware {

    public interface FitSystemWindowsListener {
        public void onFitSystemWindows(Rect insets);
    }

    public void setOnFitSystemWindowsListener(FitSystemWindowsListener listener);
}
