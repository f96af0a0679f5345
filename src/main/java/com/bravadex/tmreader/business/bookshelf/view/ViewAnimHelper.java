/*
 * Inflates an animator resource, binds it to a view, attaches an optional listener and starts it
 * in one call.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

/**
 * View动画控制类
 */
public class ViewAnimHelper {

    public static void startAnimator(Context context, View target, int animatorId,
                                     AnimatorListenerAdapter animatorListenerAdapter) {
        // The cast requires the resource's root to be a set; any other root fails with
        // ClassCastException. Each call inflates a new set.
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, animatorId);
        animatorSet.setTarget(target);
        if (animatorListenerAdapter != null) {
            animatorSet.addListener(animatorListenerAdapter);
        }
        animatorSet.start();
    }
}
