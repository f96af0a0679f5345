/*
 * Builder gathers a context and a debug flag, and build() copies them into static fields of the
 * emoji, pull-refresh and common debug configs and into DEBUG here. The settings are therefore
 * global, and components reading those fields see the new values only after build() runs.
 */
package com.bravadex.android.ui;

import android.content.Context;

import com.bravadex.android.ui.common.DebugFlags;
import com.bravadex.android.ui.emoji.EmojiConfig;
import com.bravadex.android.ui.pullrefresh.PullRefreshConfig;

/**
 * ui 组件库的配置
 *
 */
public class UiConfig {

    public static boolean DEBUG = false;

    public static class Builder {
        private Context mContext;
        private boolean debug;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call overwrites every one of these statics with this builder's values, and if
         * setContext was never called, EmojiConfig.sContext is set to null.
         */
        public void build() {
            EmojiConfig.DEBUG = debug;
            EmojiConfig.sContext = mContext;

            PullRefreshConfig.DEBUG = debug;
            DebugFlags.DEBUG = debug;
            com.bravadex.android.ui.UiConfig.DEBUG = debug;
        }
    }
}
