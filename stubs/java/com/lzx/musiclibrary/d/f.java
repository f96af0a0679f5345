/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.d;

import android.os.Handler;
import android.os.Looper;

/** TimerTaskManager: runs the progress task every second on the main thread while started. */
public class f {
    private static final long INTERVAL_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (task != null) {
                task.run();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    /** setUpdateProgressTask */
    public void q(Runnable task) {
        this.task = task;
    }

    /** startToUpdateProgress */
    public void arR() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** stopToUpdateProgress */
    public void arS() {
        handler.removeCallbacks(tick);
    }

    /** removeUpdateProgressTask */
    public void arT() {
        arS();
        task = null;
    }
}
