package com.bravadex.tmreader.app;

import com.bravadex.android.slide.ActivityCallbacksAdapter;

/**
 * Empty callbacks, for listeners that need only a few of them: the app's name of the base
 * library's adapter.
 */
public class ActivityLifecycleAdapter extends ActivityCallbacksAdapter {
}
