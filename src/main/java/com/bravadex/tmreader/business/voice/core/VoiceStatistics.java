/*
 * Static helpers that send voice-mode analytics events through ReaderStats, each tagged with the
 * current user id from AccountHelper. Action reporters send a fixed event name plus any chosen
 * value. Play timing keeps one static start timestamp for the whole process: startPlayTiming sets
 * it and stopPlayTiming consumes it, and both also switch ReadTimeRecorder listening on or off.
 * The view show and hide reports pass the view object on for page tracking.
 */
package com.bravadex.tmreader.business.voice.core;

import com.bravadex.tmreader.business.voice.soundchooser.VoiceTypes;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.activity.ReadTimeRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Voice Statistics
 */
public class VoiceStatistics {

    /**
     * Start time of the open play interval in epoch milliseconds; 0 means no interval is open.
     */
    private static long playStartTime;

    // ================= 1. ACTIONS ==========================

    /**
     * Playback event
     */
    public static void reportPlay() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("cl_play", values);
    }

    /**
     * Pause event
     */
    public static void reportPause() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("cl_pause", values);
    }

    /**
     * Previous chapter event
     */
    public static void reportPreChapter() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("cl_pre_chapter", values);
    }

    /**
     * Next chapter event
     */
    public static void reportNextChapter() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("cl_next_chapter", values);

    }

    /**
     * Timer button event
     */
    public static void reportTimer() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("cl_timer", values);
    }

    /**
     * Choose announcer event
     */
    public static void reportChooseAnnouncer(int voiceType) {
        final Map<String, String> values = new HashMap<>(2);
        // The event carries the display name looked up for the type, not the numeric type.
        values.put("announcer", VoiceTypes.getVoiceName(voiceType));
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("choose_announcer", values);
    }

    /**
     * Choose timer option
     */
    public static void reportChooseTimer(String timer) {
        final Map<String, String> values = new HashMap<>(2);
        values.put("timer", timer);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("choose_timer", values);
    }

    /**
     * Choose speed option
     */
    public static void reportChooseSpeed(String speed) {
        final Map<String, String> values = new HashMap<>(2);
        values.put("speed", speed);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("choose_speed", values);
    }

    // ================= 2. Time of play ==========================

    /**
     * Start timing play duration
     */
    public static void startPlayTiming() {
        // A second start before a stop overwrites the timestamp, so only the latest start is
        // measured.
        playStartTime = System.currentTimeMillis();

        ReadTimeRecorder.startListen();
    }

    /**
     * Stop timing play duration and report
     */
    public static void stopPlayTiming() {
        // Listening is stopped even when no start was recorded.
        ReadTimeRecorder.stopListen();

        long startTime = playStartTime;
        // Example: a start at 10000 and a stop at 25500 send a playtime of 15500 ms; the reset to
        // 0 below makes a second stop send nothing.
        if (playStartTime == 0) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long playDuration = endTime - startTime;

        final Map<String, String> values = new HashMap<>(3);
        values.put("stime", "" + startTime);
        values.put("etime", "" + endTime);
        values.put("playtime", "" + playDuration);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("duration_of_play", values);
        playStartTime = 0;
    }

    // ================= 3. Listen mode ==========================

    /**
     * Listen event
     */
    public static void reportListen() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("cl_listen", values);
    }

    /**
     * Exit listen event
     */
    public static void reportExitListen() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("exit_listen", values);
    }

    /**
     * Play panel shown event
     */
    public static void reportPlayPanelShow() {
        final Map<String, String> values = new HashMap<>(1);
        values.put("uid", AccountHelper.getUserId());
        ReaderStats.logAudioEvent("play_panel_show", values);
    }

    // ================= 4. Page tracking ==========================

    public static void reportViewShow(Object view) {
        // Reports this view as an appearing audio page for the current user.
        ReaderStats.trackAudioPageAppear(view, AccountHelper.getUserId());
    }

    public static void reportViewHide(Object view) {
        // Pairs with reportViewShow using the same view object.
        ReaderStats.trackPageDisappear(view);
    }
}
