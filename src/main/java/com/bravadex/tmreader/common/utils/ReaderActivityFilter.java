/*
 * Tells whether an activity was opened from the reader by checking the class of the activity that
 * BaseActivity reports as its predecessor against a list holding only ReaderActivity.
 */
package com.bravadex.tmreader.common.utils;

import android.app.Activity;

import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.reader.activity.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 判定是否为阅读器ReaderActivity启动的Activity
 *
 */
public class ReaderActivityFilter {
    private static final List<Class> readerActivities = new ArrayList<>();

    static {
        readerActivities.add(ReaderActivity.class);
    }

    public static boolean isReaderActivity(Activity currentActivity) {
        boolean result = false;
        Activity previousActivity = BaseActivity.getPreviousActivity(currentActivity);
        // The class must match exactly, and a null previous activity yields false.
        if (previousActivity != null && readerActivities.contains(previousActivity.getClass())) {
            result = true;
        }
        return result;
    }
}
