/*
 * Moves a panel along its Y translation over 250 ms. animateIn starts one panel height below its
 * place and ends at 0. animateOut starts from the current offset, so an entrance cut short slides
 * out from where it stopped. Before layout the height is 0, so the measured height is used
 * instead.
 */
package com.melnetro.android.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Show and hide animations of a bottom panel: it slides up into place and back down out of
 * sight.
 */
public class AnimatorUtils {

    private static final long DURATION_MS = 250;

    public static void animateIn(View view, Animator.AnimatorListener listener) {
        slide(view, panelHeight(view), 0, listener);
    }

    public static void animateOut(View view, Animator.AnimatorListener listener) {
        slide(view, view.getTranslationY(), panelHeight(view), listener);
    }

    private static float panelHeight(View view) {
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    private static void slide(View view, float from, float to, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        animator.setDuration(DURATION_MS);
        animator.addListener(listener);
        animator.start();
    }
}
