/*
 * Turns push on or off by registering or unregistering with MiPush, and stores the choice as an
 * inverted "close_push" flag in VersionStore, which isPushEnabled reads back.
 */
package com.bravadex.tmreader.common.external.push;

import android.content.Context;

import com.bravadex.android.push.PushManager;
import com.bravadex.tmreader.app.VersionStore;

/**
 * 推送开关配置类。
 */

public class PushSwitch {

    public static void setPushEnabled(Context context, boolean enable) {
        if (enable) {
            PushManager.registerMiPush(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        } else {
            PushManager.unregisterMiPush(context);
        }

        VersionStore.getInstance().setBoolean("close_push", !enable);
    }

    public static boolean isPushEnabled() {
        // Reports push as enabled when the flag has never been written.
        return !VersionStore.getInstance().getBoolean("close_push", false);
    }

}
