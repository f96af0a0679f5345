package com.bravadex.tmreader.app;

/**
 * Whether an activity of the app is started; set by the activity lifecycle callbacks.
 */
public class AppForegroundState {
    public static boolean isForeground;
}
