/*
 * Static settings shared by the navigation classes: debug flag, resolution action for strict and
 * non-strict matching, and an optional transition callback applied after launches.
 */
package com.bravadex.android.nav;

public class NavConfig {
    
    static boolean DEBUG = false;
    
    /**
     * Set as the Intent action only while activities are queried.
     */
    private static String action = "android.intent.action.NAV.ACTION";
    
    private static TransitionCallback transitionCallback;

    static String getAction() {
        return action;
    }

    static TransitionCallback getTransitionCallback() {
        return transitionCallback;
    }

    public static void setTransitionCallback(TransitionCallback transitionCallback) {
        NavConfig.transitionCallback = transitionCallback;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    
}
