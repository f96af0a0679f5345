/*
 * A process-wide singleton that ties together one recharge flow. startRecharge stores the caller's
 * callback and opens the mode screen. Recharge screens register themselves through addActivity and
 * removeActivity, and setResult records the outcome. closeAll finishes every registered screen and
 * then calls notifyResult. notifyResult delivers the result once and resets the manager for the
 * next flow.
 */
package com.bravadex.tmreader.common.recharge.core;

import android.app.Activity;

import com.bravadex.tmreader.common.recharge.activity.RechargeModeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge management centre
 *
 */
public class RechargeManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager.
     */
    private static volatile RechargeManager instance;

    private List<Activity> activities;

    private RechargeResult result;

    private RechargeCallback callback;

    private RechargeManager() {
        activities = new ArrayList<>();

        result = new RechargeResult();
    }

    public static RechargeManager getInstance() {
        if (instance == null) {
            synchronized (RechargeManager.class) {
                if (instance == null) {
                    instance = new RechargeManager();
                }
            }
        }

        return instance;
    }

    /**
     * Opens the recharge mode screen
     */
    public void startRecharge(Activity activity, RechargeCallback callback) {
        // Only one callback is held; starting again before a result replaces the earlier callback,
        // which is then never called.
        this.callback = callback;

        RechargeModeActivity.start(activity);
    }

    /**
     * Adds an activity
     */
    public void addActivity(Activity activity) {
        // Null and already-registered activities are ignored, so each activity is finished at most
        // once by closeAll.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Removes an activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Sets the recharge result
     */
    public void setResult(RechargeResult result) {
        this.result = result;
    }

    /**
     * Closes all added activities, then notifies the result
     */
    public void closeAll() {
        if (activities != null && !activities.isEmpty()) {
            // The loop walks an array snapshot, so it is not affected if the list changes while
            // activities are finishing.
            Activity[] actArray = new Activity[activities.size()];
            activities.toArray(actArray);
            for (Activity activity : actArray) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }

        // The result is delivered even when no activities were registered.
        notifyResult();
    }

    /**
     * Passes the result to the callback, then resets
     */
    public void notifyResult() {
        if (callback != null) {
            // The callback receives the shared result object, and reset then sets its code to 0,
            // so the callback must read the code before returning.
            callback.onResult(result);
        }

        reset();
    }

    /**
     * Reset class variables
     */
    private void reset() {
        callback = null;

        if (activities != null) {
            activities.clear();
        }

        if (result != null) {
            result.setResultCode(0);
        }
    }

    /**
     * This uses the same class lock as getInstance; the next getInstance builds a fresh manager
     * with no activities and no callback.
     */
    public static synchronized void release() {
        instance = null;
    }
}
