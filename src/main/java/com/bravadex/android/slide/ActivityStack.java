/*
 * Keeps created activities in creation order, newest last, so a sliding activity can find the one
 * shown beneath it. Push removes an existing entry before appending, so each activity appears
 * once.
 */
package com.bravadex.android.slide;

import android.app.Activity;

import java.util.LinkedList;

final class ActivityStack {
    private static LinkedList<Activity> activities = new LinkedList<Activity>();

    public static Activity getPreviousActivity(Activity currentActivity) {
        LinkedList<Activity> activities;
        activities = ActivityStack.activities;
        // Scans from the newest end. For [A, B, C] and current C it returns B. For A, or for an
        // activity not in the list, the loop ends and null is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity == currentActivity) {
                if ((i - 1) >= 0) {
                    return activities.get(i - 1);
                }
            }
        }
        return null;
    }

    public synchronized static void removeActivity(Activity activity) {
        activities.remove(activity);
        trim();
    }

    public synchronized static void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
        trim();
    }

    private static void trim() {
    }
}
