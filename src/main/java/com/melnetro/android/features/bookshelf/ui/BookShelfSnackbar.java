/*
 * A LinearLayout that hides itself through an animated visibility change from ViewAnimUtils. Only
 * when that animation ends does it clear its visible flag and report the new value to an optional
 * VisibilityChangedListener. mHandler is bound to the main looper, and hideRunnable calls hide
 * when run.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravadex.android.utils.ViewAnimUtils;

public class BookShelfSnackbar extends LinearLayout {


    /**
     * Bound to the main looper, so a runnable posted here runs on the UI thread whatever thread
     * posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };
    private boolean visible;
    private VisibilityChangedListener visibilityListener;

    public BookShelfSnackbar(Context context) {
        super(context);
    }

    public BookShelfSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfSnackbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnVisibilityChangedListener(VisibilityChangedListener l) {
        this.visibilityListener = l;
    }

    private void hide() {
        // The flag update and the callback wait for the animation-end callback, so a listener sees
        // false only once the hide animation has finished.
        ViewAnimUtils.animateVisibility(this, false, true,
                new ViewAnimUtils.AnimationEndListener() {

                    @Override
                    public void onAnimationEnd() {
                        visible = false;
                        if (visibilityListener != null)
                            visibilityListener.onVisibilityChanged(visible);
                    }

                });
    }


    /**
     * Receives the visibility value that holds after the change; hide always passes false.
     */
    public interface VisibilityChangedListener {
        public void onVisibilityChanged(boolean visible);
    }


}
