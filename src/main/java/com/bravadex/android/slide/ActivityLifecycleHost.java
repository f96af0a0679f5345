package com.bravadex.android.slide;

import android.app.Application;

/**
 * Lets another object hear when this activity is destroyed. Passing null unregisters, as
 * SlideBackHelper.release does.
 */
public interface ActivityLifecycleHost {
    /**
     * <p>Registers a lifecycle callbacks listener that is notified
     * when the Activity is destroyed.</p>
     *
     * @param callbacks The registered lifecycle callbacks listener.
     */
    void setLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}
