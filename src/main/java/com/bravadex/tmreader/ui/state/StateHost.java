package com.bravadex.tmreader.ui.state;

import android.widget.FrameLayout;

/**
 * An activity whose states are shown in its root frame.
 */
public interface StateHost {
    FrameLayout getRootView();
}
