/*
 * Carries external-launch state across app startup. An Intent boolean extra marks a launch as
 * external. The jump payload is kept in TempStore under a fixed key until it is read back.
 */
package com.bravadex.tmreader.common.jump;

import android.content.Intent;

import com.bravadex.android.utils.a.TempStore;

public class ExternalJumpHelper {
    private static final String KEY_EXTERNAL = "jumpFromExternal";

    /**
     * A null intent and a missing extra both read as false.
     */
    public static boolean isFromExternal(Intent intent) {
        if (null == intent) return false;
        return intent.getBooleanExtra(KEY_EXTERNAL, false);
    }

    public static void markFromExternal(Intent intent) {
        if (null == intent) return;
        intent.putExtra(KEY_EXTERNAL, true);
    }

    private static final String KEY_EXTERNAL_DATA = "data_external";
    public static void setExternalData(String data) {
        TempStore.put(KEY_EXTERNAL_DATA, data);
    }

    public static String getExternalData() {
        return (String) TempStore.get(KEY_EXTERNAL_DATA);
    }
}
