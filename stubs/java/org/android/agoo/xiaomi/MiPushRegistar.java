/*
 * Stand-in for the agoo Xiaomi push channel, written for this project: there is no Xiaomi push
 * service here, so nothing is registered.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }

    public static void unregister(Context context) {
    }
}
