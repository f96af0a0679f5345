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

/** MusicLibrary: starts the player (in process here) and tells when it is ready. */
public class c {
    private final Context context;
    private final boolean autoPlayNext;
    private final NotificationCreater notificationCreater;
    private final CacheConfig cacheConfig;

    private c(a_2 builder) {
        context = builder.context;
        autoPlayNext = builder.autoPlayNext;
        notificationCreater = builder.notificationCreater;
        cacheConfig = builder.cacheConfig;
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
        private final Context context;
        private boolean autoPlayNext;
        private NotificationCreater notificationCreater;
        private CacheConfig cacheConfig;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 gQ(boolean autoPlayNext) {
            this.autoPlayNext = autoPlayNext;
            return this;
        }

        public a_2 d(NotificationCreater creater) {
            notificationCreater = creater;
            return this;
        }

        public a_2 b(CacheConfig config) {
            cacheConfig = config;
            return this;
        }

        public c arE() {
            return new c(this);
        }
    }
}
