/*
 * Keeps a static list of activities and returns it as a new array under the class lock, so a
 * caller can walk the result without holding the lock or seeing later changes to the list.
 */
package com.bravadex.tmreader.business.player;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * activity栈管理
 */
public class ActivityStack {

    private static LinkedList<Activity> activities = new LinkedList<>();
    private static final Map<Class<? extends Activity>, Object> instanceCache = new HashMap<>();

    public static synchronized Activity[] getActivities() {
        Activity[] array = new Activity[activities.size()];
        return activities.toArray(array);
    }

}
