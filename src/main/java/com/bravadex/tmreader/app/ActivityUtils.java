package com.bravadex.tmreader.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.bravadex.android.utils.LogUtils;
import com.melnetro.android.lib.R;

/**
 * Starts activities without letting a missing target crash the caller, and sets the transition
 * animations that the next {@link BaseActivity} picks up in its onCreate.
 */
public class ActivityUtils {

    private static final String TAG = "ActivityUtils";

    /**
     * Starts the intent; a context that is no Activity gets FLAG_ACTIVITY_NEW_TASK.
     *
     * @return false when no activity handles the intent
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.error(TAG, "startActivitySafely: " + e);
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    /**
     * Starts from any context, with the default right-in transition.
     */
    public static boolean startActivityFromContext(Context context, Intent intent) {
        boolean started = startActivitySafely(context, intent);
        if (started) {
            transitionRight();
        }
        return started;
    }

    /**
     * A context that is no Activity cannot get a result, so the intent is started plainly.
     */
    public static boolean startActivityForResultSafely(Context context, Intent intent, int requestCode) {
        if (!(context instanceof Activity)) {
            return startActivitySafely(context, intent);
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.error(TAG, "startActivityForResultSafely: " + e);
            return false;
        }
    }

    /**
     * The default transition of a page opened from another: the same as {@link #transitionRight()}.
     */
    public static void applyEnterTransition() {
        transitionRight();
    }

    public static void onActivityStarted() {
        transitionRight();
    }

    public static void transitionRight() {
        BaseActivity.setTransitionAnimations(R.anim.anim_push_right_in, R.anim.anim_alpha_1_1,
                R.anim.anim_alpha_1_1, R.anim.anim_push_right_out);
    }

    public static void transitionBottom() {
        BaseActivity.setTransitionAnimations(R.anim.setting_anim_bottom_in, R.anim.anim_alpha_1_1,
                R.anim.anim_alpha_1_1, R.anim.setting_anim_bottom_out);
    }

    public static void transitionFade() {
        BaseActivity.setTransitionAnimations(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out,
                R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
    }

    /**
     * No animation at all (0), unlike -1, which keeps the system's.
     */
    public static void transitionNone() {
        BaseActivity.setTransitionAnimations(0, 0, 0, 0);
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
