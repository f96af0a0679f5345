/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzx.musiclibrary.cache.CacheConfig;
import com.lzx.musiclibrary.notification.NotificationCreater;

/**
 * MusicLibrary: connects the app to the player. The player runs in process here, so there is
 * no service to start, and no notification or cache to set up with the builder's settings.
 */
public class c {

    private c() {
    }

    /** Connects to the player; the listener hears of it on the main thread, as from a service. */
    public void a(final com.lzx.musiclibrary.a_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.Ot();
                }
            }
        });
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        public a_2 gQ(boolean enabled) {
            return this;
        }

        public a_2 d(NotificationCreater creater) {
            return this;
        }

        public a_2 b(CacheConfig config) {
            return this;
        }

        public c arE() {
            return new c();
        }
    }
}
