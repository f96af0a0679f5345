/*
 * Filters repeated taps by comparing the time since the previous tap with the system double-tap
 * timeout, either app-wide through one static timestamp or per view through a view tag.
 */
package com.bravadex.android.utils;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

public class ClickUtils {

    /**
     * 双击事件的时间间隔
     */
    private final static long doubleTapTimeout;

    private static long lastClickTime;

    static {
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    /**
     * Every call overwrites the timestamp, rejected ones included, so with a 300 ms timeout a run
     * of taps 200 ms apart is rejected after the first, however long it lasts.
     */
    public static boolean isValidClick() {
        final long now = SystemClock.uptimeMillis();
        final long diff = now - lastClickTime;
        lastClickTime = now;
        // 点击的时间差不大于双击事件的时间间隔，视为非法
        return diff > doubleTapTimeout;
    }

    /**
     * Stores the timestamp as a Long tag on the view itself, so separate views don't block each
     * other; with no tag yet the last time counts as 0, so the first tap passes.
     */
    public static boolean isValidClick(View view) {
        if (view == null) {
            return isValidClick();
        }
        final long now = SystemClock.uptimeMillis();
        Object lastTime = view.getTag(R.id.tag_single_click);
        final long lastClickTime;
        if (lastTime instanceof Long) {
            lastClickTime = (long) lastTime;
        } else {
            lastClickTime = 0;
        }
        final long diff = now - lastClickTime;
        view.setTag(R.id.tag_single_click, now);
        return diff > doubleTapTimeout;
    }

    /**
     * canClick and isClickAllowed share the app-wide timestamp with isValidClick().
     */
    public static boolean canClick() {
        return isValidClick();
    }

    public static boolean isClickAllowed() {
        return isValidClick();
    }
}
