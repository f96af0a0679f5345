/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. It keeps the play list, the current song, the position
 * and the play state, and tells the registered listeners (aidl.a.b) what a player would, on the
 * main thread. It has no decoder, so a song's length is unknown (getDuration() is 0) and a song
 * never ends by itself: it plays until it is paused, stopped or switched, its position running
 * with the clock and the playback speed. A song without a URL fails to load (onError).
 */
package com.lzx.musiclibrary.d;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzx.musiclibrary.aidl.a.b;
import com.lzx.musiclibrary.aidl.model.SongInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MusicManager (arF() = get()). */
public class d {
    public static final int STATE_IDLE = 1;
    public static final int STATE_ASYNC_LOADING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_ENDED = 5;
    public static final int STATE_ERROR = 6;
    public static final int STATE_STOP = 7;

    private static final d INSTANCE = new d();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<b> listeners = new CopyOnWriteArrayList<>();
    private final List<SongInfo> playList = new ArrayList<>();
    private int index = -1;
    private int state = STATE_IDLE;
    private int playMode;
    /** Position in ms at startedAt. */
    private long position;
    private long startedAt;
    private float speed = 1f;
    private float pitch = 1f;
    /** Counts loads, so that a load overtaken by another action doesn't start. */
    private int loadCount;

    public static d arF() {
        return INSTANCE;
    }

    public static boolean isPlaying() {
        return INSTANCE.state == STATE_PLAYING;
    }

    public static boolean isPaused() {
        return INSTANCE.state == STATE_PAUSED;
    }

    /** addPlayerEventListener */
    public void a(b listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** removePlayerEventListener */
    public void b(b listener) {
        listeners.remove(listener);
    }

    /** playMusic: takes the list and plays the song at index. */
    public void l(List<SongInfo> songs, int index) {
        playList.clear();
        if (songs != null) {
            playList.addAll(songs);
        }
        pQ(index);
    }

    /** playMusicByIndex */
    public void pQ(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        this.index = index;
        final SongInfo song = playList.get(index);
        position = 0;
        state = STATE_ASYNC_LOADING;
        final int load = ++loadCount;
        for (b listener : listeners) {
            listener.a(song);
        }
        for (b listener : listeners) {
            listener.cT(false);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (load != loadCount || state != STATE_ASYNC_LOADING) {
                    return;
                }
                if (TextUtils.isEmpty(song.aqM())) {
                    state = STATE_ERROR;
                    for (b listener : listeners) {
                        listener.onError("no url for song " + song.aqJ());
                    }
                    return;
                }
                for (b listener : listeners) {
                    listener.cT(true);
                }
                start();
            }
        });
    }

    private void start() {
        startedAt = SystemClock.elapsedRealtime();
        state = STATE_PLAYING;
        for (b listener : listeners) {
            listener.NS();
        }
    }

    /** pauseMusic */
    public void aqU() {
        if (state == STATE_PLAYING || state == STATE_ASYNC_LOADING) {
            position = arf();
            loadCount++;
            state = STATE_PAUSED;
            for (b listener : listeners) {
                listener.NT();
            }
        }
    }

    /** resumeMusic */
    public void aqV() {
        if (state == STATE_PAUSED) {
            start();
        }
    }

    /** stopMusic */
    public void aqW() {
        if (index >= 0 && state != STATE_STOP && state != STATE_IDLE) {
            loadCount++;
            position = 0;
            state = STATE_STOP;
            for (b listener : listeners) {
                listener.NV();
            }
        }
    }

    /** playNext */
    public void aqY() {
        if (hasNext()) {
            pQ(index + 1);
        }
    }

    /** playPre */
    public void aqZ() {
        if (ara()) {
            pQ(index - 1);
        }
    }

    public boolean hasNext() {
        return index >= 0 && index < playList.size() - 1;
    }

    /** hasPre */
    public boolean ara() {
        return index > 0;
    }

    /** getPlayList */
    public List<SongInfo> aqX() {
        return new ArrayList<>(playList);
    }

    /** getCurrPlayingIndex */
    public int aqT() {
        return index;
    }

    /** getCurrPlayingMusic: null when nothing is loaded. */
    public SongInfo ard() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    /** getProgress in ms */
    public long arf() {
        if (state == STATE_PLAYING) {
            return position + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        }
        return position;
    }

    /** Length of the current song in ms; 0 while unknown, which it always is here. */
    public int getDuration() {
        return 0;
    }

    public int getStatus() {
        return state;
    }

    public void seekTo(int msec) {
        position = Math.max(0, msec);
        startedAt = SystemClock.elapsedRealtime();
    }

    /** setPlayMode (4: in list order). */
    public void pM(int mode) {
        playMode = mode;
    }

    /** setPlaybackParameters(speed, pitch) */
    public void Y(float speed, float pitch) {
        position = arf();
        startedAt = SystemClock.elapsedRealtime();
        this.speed = speed;
        this.pitch = pitch;
    }

    /** reset: back to idle at the start of the current song. */
    public void reset() {
        loadCount++;
        position = 0;
        state = STATE_IDLE;
    }

    /** stopService: drops the play list. */
    public void arG() {
        reset();
        playList.clear();
        index = -1;
    }
}
