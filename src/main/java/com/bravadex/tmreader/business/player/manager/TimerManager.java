/*
 * Counts down whole seconds by posting one Runnable to a caller's Handler, which re-posts it every
 * 1000 ms and reports each tick, the end and cancellation to a single listener. startTimer stores
 * the Handler and listener that the Runnable reads on each run, so both are set before the first
 * post. cancelTimer removes pending posts, notifies the listener and then drops both. The
 * Runnable's running flag stops a restart from posting a second copy while one is still queued.
 */
package com.bravadex.tmreader.business.player.manager;

import android.os.Handler;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.player.utils.PlayerLog;

/**
 * 功能：定时器管理类
 */
public class TimerManager {

    public static final String TAG = CommonUtils.addPackagePrefix("TimerManager");

    private TimerListener listener;
    private Handler mHandler;
    /**
     * One Runnable per manager, reused across restarts, so a new count just overwrites its
     * remaining time.
     */
    private CountDownRunnable countDownRunnable;

    public TimerManager() {
        countDownRunnable = new CountDownRunnable();
    }

    /**
     * 多少秒后，定时退出
     *
     * @param countDownTime 秒
     */
    public void startTimer(int countDownTime, Handler handler, TimerListener listener) {
        PlayerLog.debug(TAG, "startTimeRunnable countDownTime:" + countDownTime + " mHandler:" + mHandler);

        this.listener = listener;
        this.mHandler = handler;

        // Resets both remaining and total time, so a restart reports ticks against the new total.
        countDownRunnable.setCountDown(countDownTime, countDownTime);

        // A running count carries on with the new values through its queued post; otherwise the
        // first run is posted at once.
        if (!countDownRunnable.isRunning()) {
            countDownRunnable.setRunning(true);
            mHandler.post(countDownRunnable);
        }
    }

    public boolean isTimerRunning() {
        if (countDownRunnable == null) {
            return false;
        }

        return countDownRunnable.isRunning();
    }

    /**
     * 取消定时退出的Runnable
     */
    public void cancelTimer(boolean isTimerCancel, TimerListener listener) {
        PlayerLog.debug(TAG, "cancelTimeRunnable immediately:" + isTimerCancel + " mHandler:" + mHandler);
        // The passed listener replaces the stored one before notifying, so it is the one told even
        // if another listener started the timer.
        this.listener = listener;
        if (countDownRunnable != null && mHandler != null) {
            countDownRunnable.setRunning(false);
            mHandler.removeCallbacks(countDownRunnable);
        }
        if (this.listener != null) {
            this.listener.onTimerCancel(isTimerCancel);
        }

        this.listener = null;
        // Clearing the Handler also keeps a run already executing from re-posting itself.
        mHandler = null;
    }

    private class CountDownRunnable implements Runnable {
        private int remainTime;
        private int totalTime;
        private boolean running;

        public void setCountDown(int remain, int total) {
            this.remainTime = remain;
            this.totalTime = total;
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            PlayerLog.debug(TAG, "CountDownTimerRunnable RUN!! countDownTime:" + remainTime);

            // Starting from 3, runs at about 0, 1 and 2 seconds report 2, 1 and 0; a run at about
            // 3 seconds reports 0 again and calls onTimeEnd.
            if (remainTime > 0) {
                --remainTime;
                if (listener != null) {
                    listener.onTimerRun(remainTime, totalTime);
                }

                if (mHandler != null) {
                    mHandler.postDelayed(this, 1000);
                }
            } else {
                if (listener != null) {
                    listener.onTimerRun(0, totalTime);
                }
                if (listener != null) {
                    listener.onTimeEnd();
                }
                // The Runnable is not re-posted on this branch, which ends the count.
                running = false;
            }
        }
    }

    /**
     * Tick and end callbacks run on the Handler given to startTimer; onTimerCancel runs on the
     * thread that calls cancelTimer.
     */
    public interface TimerListener {

        boolean onTimerRun(int time, int totalTime);

        void onTimeEnd();

        void onTimerCancel(boolean clearFlag);
    }
}
