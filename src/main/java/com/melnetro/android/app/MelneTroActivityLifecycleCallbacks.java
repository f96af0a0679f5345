/*
 * Reacts to each activity's lifecycle events and to app foreground changes reported through
 * ForegroundCallbacks. Creation notifies the push manager, and resume records the activity as
 * current in AppState and reports a page appearance to UT analytics. Pause hides the soft keyboard
 * and reports the page disappearing, and destroy releases the activity from PayHelper. Pages that
 * StatisticsLogger ignores skip both analytics reports.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.bravadex.android.push.PushManager;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.core.log.statistics.logger.PerformanceStatistics;
import com.melnetro.android.core.log.statistics.logger.StatisticsLogger;
import com.melnetro.android.core.pay.helper.PayHelper;
import com.melnetro.android.features.bookshelf.manager.BookShelfManager;
import com.melnetro.android.features.update.UpdateManager;
import com.ut.mini.UTAnalytics;

class MelneTroActivityLifecycleCallbacks extends ForegroundCallbacks implements NoProGuard {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each per-activity callback calls the superclass first, so it handles the event before
        // the app-specific work below.
        super.onActivityCreated(activity, savedInstanceState);
        PushManager.onActivityCreated(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        AppState.setCurrentActivity(activity);
        //记录打开页面，方便统计埋点
        if (!StatisticsLogger.isPageIgnored(activity.getClass())) {
            // Exceptions from the tracker are caught and printed so they do not escape this
            // lifecycle callback.
            try {
                UTAnalytics.getInstance().getDefaultTracker()
                        .pageAppear(activity, activity.getClass().getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d("UTRecordApi", "ut record resume:" + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        hideInputMethod(activity);
        //记录离开页面，方便统计埋点
        if (!StatisticsLogger.isPageIgnored(activity.getClass())) {
            try {
                UTAnalytics.getInstance().getDefaultTracker()
                        .pageDisAppear(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d("UTRecordApi", "ut record pause :" + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        PayHelper.release(activity);
    }

    @Override
    protected void onForegroundChanged(boolean foreground) {
        // Coming to the foreground refreshes the bookshelf and notifies the update manager before
        // logging. Here the superclass is called only after this work, unlike in the per-activity
        // callbacks.
        if (foreground) {
            BookShelfManager.getInstance().refreshShelf(true, true);
            UpdateManager.getInstance().onForeground();
            PerformanceStatistics.logEvent("lanch", "to_forground");
            StatisticsLogger.logEvent("lanch", "to_forground");
        } else {
            UpdateManager.getInstance().onBackground();

            PerformanceStatistics.logEvent("lanch", "to_backround");
            StatisticsLogger.logEvent("lanch", "to_backround");
        }
        super.onForegroundChanged(foreground);
    }

    private void hideInputMethod(Activity activity) {
        // A finishing activity, or one with no window, is left alone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        ThreadUtils.hideSoftInput(activity, window.getDecorView());
    }
}
