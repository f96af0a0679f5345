/*
 * Runs one sleep timer that pauses playback when it reaches zero, and passes every tick, end and
 * cancel on to registered listeners. One lazily created instance owns a TimerManager and passes
 * itself as that timer's listener. The countdown is posted on the application's main Handler. Its
 * own callbacks pause PlayerManager if it is playing, then forward each event to the list built
 * through addListener. TimerOptions holds the index of the chosen preset and builds the selectable
 * presets, giving each one a seconds value equal to its table entry times 60.
 */
package com.bravadex.tmreader.business.player.manager;

import android.content.Context;
import android.os.Handler;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.player.manager.a.TimerOption;
import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自动暂停管理
 */
public class AutoPauseManager implements TimerManager.TimerListener {

    /**
     * Drives the countdown; this manager is passed as its listener on both start and cancel, so
     * every timer event comes back through the callbacks below.
     */
    private TimerManager timerManager;
    private TimerOptions timerOptions;
    private static AutoPauseManager instance;
    /**
     * Guarded by its own lock in addListener and removeListener; null and duplicate listeners are
     * ignored.
     */
    private final List<TimerManager.TimerListener> listeners = new ArrayList<>();

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public synchronized static AutoPauseManager getInstance() {
        if (instance == null) {
            instance = new AutoPauseManager();
        }

        return instance;
    }

    private AutoPauseManager() {
        timerManager = new TimerManager();
        timerOptions = new TimerOptions();
    }

    public void addListener(TimerManager.TimerListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(TimerManager.TimerListener t) {
        synchronized (listeners) {
            if (t != null && listeners.contains(t)) {
                listeners.remove(t);
            }
        }
    }

    /**
     * Stores only the chosen preset, clamped by TimerOptions.setIndex; no timer is started or
     * cancelled here.
     */
    public void setTimerIndex(int index) {
        timerOptions.setIndex(index);
    }

    public int getTimerIndex() {
        return timerOptions.getIndex();
    }

    public List<TimerOption> getTimerItems(Context context) {
        return timerOptions.buildTimerItems(context);
    }

    /**
     * 开启定时退出
     */
    public void startTimer(int countDownTime) {
        // Ticks are posted to the Handler from MelneTroApplication.getMainHandler, so listener
        // callbacks run on that Handler's thread.
        Handler handler = MelneTroApplication.getMainHandler();

        PlayerLog.debug("AutoPauseManager", "starTimer");
        // countDownTime is in seconds; calling again while a count runs restarts it from this
        // value without posting a second runnable.
        timerManager.startTimer(countDownTime, handler, this);
    }

    public boolean isRunning() {
        return timerManager.isTimerRunning();
    }

    public void cancel() {
        PlayerLog.debug("AutoPauseManager", "cancel");
        // Listeners receive onTimerCancel(true); TimerManager then drops its Handler and listener.
        timerManager.cancelTimer(true, this);
    }

    @Override
    public void onTimeEnd() {
        PlayerLog.debug("AutoPauseManager", "onTimeEnd");
        // Playback is paused before listeners are told, so a listener already sees the paused
        // player in onTimeEnd.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }

        for (TimerManager.TimerListener listener : listeners) {
            listener.onTimeEnd();
        }
    }

    @Override
    public void onTimerCancel(boolean isTimerCancel) {
        PlayerLog.debug("AutoPauseManager", "onTimerCancel");

        for (TimerManager.TimerListener listener : listeners) {
            listener.onTimerCancel(isTimerCancel);
        }
    }

    @Override
    public boolean onTimerRun(int remainTime, int totalTime) {
        PlayerLog.debug("AutoPauseManager", "onTimerRun--remainTime=" + remainTime);

        for (TimerManager.TimerListener listener : listeners) {
            listener.onTimerRun(remainTime, totalTime);
        }
        return false;
    }

    public static class TimerOptions {

        /**
         * Preset lengths; buildTimerItems multiplies each by 60 for the option's seconds, and the
         * 0 entry becomes the close option.
         */
        private static int[] durations = {
                0, 10, 20, 30, 45, 60
        };
        private int index = 0;

        public TimerOptions() {
        }

        public void setIndex(int index) {
            // Clamps into range: with six entries, 9 becomes 5 and -2 becomes 0.
            if (index >= durations.length) {
                index = durations.length - 1;
            } else if (index < 0) {
                index = 0;
            }

            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        private List<TimerOption> buildTimerItems(Context context) {
            List<TimerOption> options = new ArrayList<TimerOption>();
            for (int i = 0; i < durations.length; i++) {
                int duration = durations[i];
                String title;
                // Non-positive entries get the close title instead of a formatted duration.
                if (duration <= 0) {
                    title = context.getString(R.string.play_timer_close);
                } else {
                    title = context.getString(R.string.time_second, duration);
                }

                // The loop position becomes the option's index, matching setIndex; for example,
                // entry 45 at position 4 yields 2700 seconds.
                TimerOption option = new TimerOption(i, title, durations[i] * 60);
                options.add(option);
            }

            return options;
        }
    }
}
