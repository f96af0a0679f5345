/*
 * Runs the shared auto-turn cycle for the modes that PageTurnController switches between. It keeps
 * a held flag, an animation duration and a main-looper Handler. When a turn completes,
 * onTurnComplete calls notifyComplete, which posts startTask so that the subclass's start() begins
 * the next turn, and the cycle repeats until hold() or stop(). When prepareForward cannot turn, it
 * reports the mark's offset type to the TurnCallback as a pending start or a block.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.view.ViewHost;

/**
 * common base for turn modes with animation
 */
class AnimatedTurnBase extends BaseTurnHandler {

    protected boolean isHeld;
    final Interpolator interpolator = new LinearInterpolator();
    /**
     * Full-distance animation time in milliseconds; subclasses scale it by the fraction of the
     * distance still left to travel.
     */
    private int duration = 10000;
    private TurnCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper by notifyComplete, so the next turn starts after the current draw
     * or callback has returned.
     */
    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    protected AnimatedTurnBase(Reader pageSource, ViewHost view) {
        super(pageSource, view);
    }

    void setDuration(int value) {
        duration = value;
    }

    int getDuration() {
        return duration;
    }

    public void setCallback(TurnCallback setCallback) {
        callback = setCallback;
    }

    /**
     * called when switch to or resumed after hold
     */
    void start() {
        isHeld = false;
    }

    /**
     * keep page from turning if possible
     */
    void hold() {
        // The flag is set before stop() so that anything checking isHeld during cancellation
        // already sees the mode as held.
        isHeld = true;
        stop();
    }

    synchronized void stop() {
        // Removing a queued startTask keeps an already posted restart from undoing the stop.
        cancelTask(startTask);
        ValueAnimator a = getAnimator();
        if (a != null) {
            a.cancel();
            setAnimator(null);
        }
    }

    void resume() {
        isHeld = false;
    }

    void postTask(Runnable task) {
        handler.post(task);
    }

    void cancelTask(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * stops the running animation on a down event
     */
    @Override
    public boolean onDown(MotionEvent e) {
        stop();
        return false;
    }

    /**
     * to capture start signal
     */
    @Override
    protected boolean prepareForward() {
        if (super.prepareForward()) {
            return true;
        }

        // Only offset type 9 reports a pending start, and only 3 or 4 report a block; any other
        // value, or a null callback, is silently ignored.
        if (callback != null) {
            int offsetType = getPageIndex();
            if (offsetType == 9) {
                callback.onPendingStart();
            } else if (offsetType == 3 ||
                    offsetType == 4) {
                callback.onBlocked();
            }
        }

        return false;
    }

    @Override
    protected void onTurnComplete() {
        super.onTurnComplete();
        notifyComplete();
    }

    protected void notifyComplete() {
        // With no callback the cycle always restarts; otherwise the callback can veto the next
        // start.
        if (callback == null || callback.canStart()) {
            postTask(startTask);
        }
    }

    void init() {
    }

    interface TurnCallback {

        boolean canStart();

        void onPendingStart();

        void onBlocked();
    }

}
