/*
 * Forwards to ViewAnimator.slideView and returns its result.
 */
package com.bravadex.android.utils;

import android.view.View;

/**
 * The name some callers use for ViewAnimator.
 */
public final class ViewAnimUtils {

    /**
     * Adds nothing to ViewAnimator's listener, so a listener of this type goes straight to
     * slideView.
     */
    public interface AnimationEndListener extends ViewAnimator.AnimationEndListener {
    }

    public static boolean animateVisibility(View view, boolean show, boolean slideFromBottom,
                                            AnimationEndListener listener) {
        return ViewAnimator.slideView(view, show, slideFromBottom, listener);
    }
}
