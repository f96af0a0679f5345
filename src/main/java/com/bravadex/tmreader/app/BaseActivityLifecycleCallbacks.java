package com.bravadex.tmreader.app;

import android.app.Activity;

/**
 * Keeps the application's current activity and counts the started activities: the app is in the
 * foreground while at least one is started, and {@link #onForegroundChanged(boolean)} is called
 * when that changes.
 */
public class BaseActivityLifecycleCallbacks extends ActivityLifecycleAdapter {

    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        startedCount++;
        if (startedCount == 1) {
            onForegroundChanged(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        BaseApplication.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                onForegroundChanged(false);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        BaseApplication app = BaseApplication.getInstance();
        if (app.getCurrentActivity() == activity) {
            app.setCurrentActivity(null);
        }
    }

    protected void onForegroundChanged(boolean isForeground) {
    }
}
