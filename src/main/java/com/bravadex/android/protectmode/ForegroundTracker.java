/*
 * Counts started activities through the application's lifecycle callbacks and treats the app as in
 * the foreground while that count is above zero. Only when the count moves from zero to one, or
 * from one to zero, does it call onForegroundChanged. That call checks the stored protect-mode
 * switch. If the switch is on, it adds the overlay on entering the foreground, and on leaving it
 * removes the overlay and drops the cached window objects.
 */
package com.bravadex.android.protectmode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onActivityStarted and onActivityStopped; it changes only in
     * these callbacks, which the platform delivers on the main thread.
     */
    private int mActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        final int prev = mActivityCount;
        mActivityCount++;
        if (ProtectModeSdk.isDebug()) {
            Log.i("ActivityLifecycleCallba", "onActivityStarted:  mActivityCount:" + mActivityCount);
        }
        // Check transitions only when we go from 0 to 1 or 1 to 0 activities
        // Otherwise we know the current and overall foreground state haven't changed.
        // prev == 0
        if (prev == 0) {
            // prev was 0, so the count is now 1 and isForeground() is always true here; starting
            // the first activity opens the overlay.
            final boolean isForeground = isForeground();
            onForegroundChanged(isForeground);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (ProtectModeSdk.isDebug()) {
            Log.i("ActivityLifecycleCallba", "onActivityStopped: mActivityCount:" + mActivityCount);
        }
        final int prev = mActivityCount;
        mActivityCount--;
        // Clamped so a stop with no matching start cannot push the count below zero and hide the
        // next 0-to-1 transition.
        if (mActivityCount < 0) {
            mActivityCount = 0;
        }
        // Check transitions only when we go from 0 to 1 or 1 to 0 activities
        // Otherwise we know the current and overall foreground state haven't changed.
        // prev > 0
        if (prev > 0) {
            // Only a drop from 1 to 0 reports background; with two activities started, stopping
            // one leaves 1 and nothing fires, so moving between screens does not toggle the
            // overlay as long as the next activity starts before the previous one stops.
            if (mActivityCount == 0) {
                final boolean isForeground = isForeground();
                onForegroundChanged(isForeground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public int getActivityCount() {
        return mActivityCount;
    }

    public boolean isForeground() {
        return getActivityCount() > 0;
    }

    /**
     * Protected hook; a subclass that overrides it without calling super replaces the overlay
     * handling entirely.
     */
    protected void onForegroundChanged(boolean isForeground) {
        handleProtectMode(isForeground);
    }

    private void handleProtectMode(boolean isForeground) {
        if (ProtectModeSdk.isDebug()) {
            Log.d("ActivityLifecycleCallba", "handleProtectMode() called with: " + "isForeground = [" + isForeground + "]");
        }
        // Closing is followed by reset so the next foreground entry builds a fresh view and layout
        // params through ProtectModeUtils.init.
        if (ProtectModeUtils.isProtectModeEnabled()) {
            if (isForeground) {
                ProtectModeUtils.openProtectMode(ProtectModeSdk.getContext());
            } else {
                ProtectModeUtils.closeProtectMode(ProtectModeSdk.getContext());
                ProtectModeUtils.reset();
            }
        }
    }
}
