/*
 * Hooks the float view into the app's activity lifecycle. Once registered, every resumed activity
 * is offered to AudioFloatManager.attachToActivity2 and every paused one to detachFromActivity2,
 * while the start, stop and destroy callbacks only log. PlayerActivity triggers registration from
 * onCreate, so these hooks exist only after a player screen has been created once.
 */
package com.bravadex.tmreader.business.player;

import android.app.Activity;
import android.util.Log;

import com.bravadex.tmreader.app.ActivityLifecycleAdapter;
import com.bravadex.tmreader.app.MelneTroApplication;

/**
 * 悬浮按钮显示与控制
 */
public class AudioFloatViewUtils {

    private static boolean registered;

    /**
     * The static flag makes repeat calls, such as one from every PlayerActivity creation, return
     * without adding a second set of callbacks.
     */
    static void registerCallbacks() {
        if (registered) {
            return;
        }
        registered = true;
        MelneTroApplication.getInstance().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                Log.d("AudioFloatViewUtils", "onActivityStarted=" + activity);
            }

            @Override
            public void onActivityStopped(final Activity activity) {
                Log.d("AudioFloatViewUtils", "onActivityStopped=" + activity);
                super.onActivityStopped(activity);
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                super.onActivityResumed(activity);
                // Attaching on resume and detaching on pause keeps the view tied to the activity
                // currently in the foreground.
                AudioFloatManager.getInstance().attachToActivity2(activity);
                Log.d("AudioFloatViewUtils", "onActivityResumed=" + activity);
            }

            @Override
            public void onActivityPaused(final Activity activity) {
                super.onActivityPaused(activity);
                Log.d("AudioFloatViewUtils", "onActivityPaused=" + activity);
                AudioFloatManager.getInstance().detachFromActivity2(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                Log.d("AudioFloatViewUtils", "onActivityDestroyed=" + activity);
                Activity[] activities = ActivityStack.getActivities();
                int size = activities.length;
            }

        });
    }

}
