package com.bravadex.tmreader.ui.state;

import android.content.Context;

/**
 * The context a tab host initializes its states with: an activity.
 */
public class ActivityContext extends ActivityState.ContextHolder {
    public ActivityContext(Context context) {
        super(context);
    }
}
