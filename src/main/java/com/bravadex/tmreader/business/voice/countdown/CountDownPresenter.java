/*
 * Keeps the chosen countdown duration, drives a CountDownTicker for it and reports progress to the
 * voice presenter as onProgress(selected, remaining). A pick first goes through selectTime, which
 * stops any running ticker and records the value; startCountDown must then be called to begin
 * ticking, and only positive values get a ticker. The values -2 and -1 start no timer, and -1 is
 * cleared by onBookLimitReached instead. When the ticker reaches zero, cancelCountDown reports 0
 * and resets the selection to -2.
 */
package com.bravadex.tmreader.business.voice.countdown;

import android.util.Log;

import com.bravadex.tmreader.business.voice.VoiceContract;

/**
 * 倒计时业务逻辑
 */
public class CountDownPresenter implements CountDownContract.CountDownPresenterContract, CountDownTicker.TickListener {
    private int[] timeOptions;

    private VoiceContract.VoicePresenter displayListener;

    private CountDownTicker timer;
    private int selectedSeconds;

    private CountDownContract.CountDownViewContract view;

    public CountDownPresenter(CountDownContract.CountDownViewContract view) {
        timeOptions = CountDownOptions.TIME_OPTIONS;
        selectedSeconds = -2;
        this.view = view;

        initData();
    }

    private void initData() {
        selectedSeconds = -2;
        // The constructor runs this before setDisplayListener can be called, so at that point the
        // listener is null and nothing is reported.
        if (displayListener != null) {
            displayListener.onProgress(selectedSeconds, selectedSeconds);
        }
    }

    public void setDisplayListener(VoiceContract.VoicePresenter displayListener) {
        this.displayListener = displayListener;
    }

    @Override
    public void onBookLimitReached() {
        if (selectedSeconds == -1) {
            cancelCountDown();
        }
    }

    @Override
    public void openPanel() {
        view.setTimeOptions(timeOptions);
        // When no option matches, the index points past the last option
        int index = timeOptions.length;
        for (int i = 0; i < timeOptions.length; i++) {
            if (selectedSeconds == timeOptions[i]) {
                index = i;
                break;
            }
        }
        // For example, with -1 selected no entry matches and the view receives index 6, one past
        // the last option.
        view.setSelectedIndex(index);
        view.setPanelVisible(true, true);
    }

    @Override
    public void selectTime(int secs, int progress) {
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        selectedSeconds = secs;

        if (displayListener != null) {
            displayListener.onProgress(secs, progress);
        }
    }

    @Override
    public void startCountDown() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        if (selectedSeconds > 0) {
            timer = new CountDownTicker(this, selectedSeconds, 1);
            timer.start();
        }
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        if (displayListener != null) {
            displayListener.onProgress(selectedSeconds, 0);
        }

        selectedSeconds = -2;
    }

    @Override
    public boolean isCounting() {
        // True while a ticker exists, and also in the -1 mode, which has no ticker but still
        // counts as active.
        return timer != null || selectedSeconds == -1;
    }

    @Override
    public void onTick(long remainSeconds) {
        android.util.Log.e(this.getClass().getName(), "CountDownPresenter onTick" + remainSeconds + "Thread[" + Thread.currentThread().getId() + "]");
        if (remainSeconds != 0) {
            if (displayListener != null) {
                displayListener.onProgress(selectedSeconds, remainSeconds);
            }
        } else {
            cancelCountDown();
        }
    }
}
