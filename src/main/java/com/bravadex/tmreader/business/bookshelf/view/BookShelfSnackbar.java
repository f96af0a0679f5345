/*
 * A bar that slides out through ViewAnimator. mVisible is cleared and the listener is notified
 * only once that animation has finished. mHideTask wraps hide in a Runnable so it can be posted to
 * mHandler, which is bound to the main looper, so the hide runs on the UI thread.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravadex.android.utils.ViewAnimator;

public class BookShelfSnackbar extends LinearLayout {
    private boolean mVisible;
    private OnVisibilityChangedListener mVisibilityListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public BookShelfSnackbar(Context context) {
        super(context);
    }

    public BookShelfSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfSnackbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener l) {
        mVisibilityListener = l;
    }

    private void hide() {
        // The visibility state changes only in the end callback, so mVisible stays true while the
        // bar is still sliding out.
        ViewAnimator.slideView(this, false, true, new ViewAnimator.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                mVisible = false;
                if (mVisibilityListener != null) {
                    mVisibilityListener.onVisibilityChanged(false);
                }
            }
        });
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }
}
