/*
 * Wraps Android's CountDownTimer to report whole remaining seconds to one TickListener. It also
 * adds a final report of 0 when the last regular tick stayed above zero.
 */
package com.bravadex.tmreader.business.voice.countdown;

import android.os.CountDownTimer;

import com.bravadex.android.service.ServiceDebug;
import com.bravadex.tmreader.util.FileLogger;

public class CountDownTicker {
    private TickListener listener;
    private long remainSeconds;
    private CountDownTimer mCountDownTimer;

    /**
     * Both arguments are in seconds and are scaled to milliseconds; the presenter passes an
     * interval of 1.
     */
    public CountDownTicker(TickListener listener, long remainSeconds, int interval) {
        this.listener = listener;
        this.remainSeconds = remainSeconds;
        // Building the timer here only arms it; nothing runs until start() is called.
        mCountDownTimer = new CountDownTimer(remainSeconds * 1000, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 9,500 ms left is reported as 9 seconds.
                CountDownTicker.this.remainSeconds = millisUntilFinished / 1000;
                if (DEBUG) {
                    FileLogger.e("CountDownTool", "millisUntilFinished [" + millisUntilFinished + "] mRemainSecond[" + CountDownTicker.this.remainSeconds + "]");
                }
                if (CountDownTicker.this.listener != null) {
                    CountDownTicker.this.listener.onTick(CountDownTicker.this.remainSeconds);
                }
            }

            @Override
            public void onFinish() {
                // Report completion if the last tick did not reach zero
                if (CountDownTicker.this.remainSeconds != 0 && CountDownTicker.this.listener != null) {
                    if (DEBUG) {
                        FileLogger.e("CountDownTool", "onFinish callback mListener.onTick(0)  because have not call Finish");
                    }
                    CountDownTicker.this.listener.onTick(0);
                }
                CountDownTicker.this.remainSeconds = 0;
            }
        };
    }

    public void start() {
        mCountDownTimer.start();
    }

    public void stop() {
        // The listener is cleared before the cancel, so any callback that still arrives afterwards
        // hits the null checks and reports nothing.
        listener = null;
        mCountDownTimer.cancel();
    }

    private static final boolean DEBUG = ServiceDebug.DEBUG;

    public interface TickListener {
        void onTick(long remainSeconds);
    }
}
