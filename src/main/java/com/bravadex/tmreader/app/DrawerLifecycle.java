package com.bravadex.tmreader.app;

import android.view.View;

/**
 * The side panel of a {@link BaseDrawerActivity}, told of the activity's lifecycle.
 */
public interface DrawerLifecycle {
    View createDrawerView(BaseDrawerActivity activity);

    void onResume();

    void onPause();

    void onDrawerClose();

    void onDestroy();
}
