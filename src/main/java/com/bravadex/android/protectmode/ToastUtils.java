/*
 * Sends user messages to the configured MessageCallback if one is set, otherwise shows a short
 * Toast on the application context.
 */
package com.bravadex.android.protectmode;

import android.widget.Toast;

class ToastUtils {

    static void show(CharSequence info) {
        MessageCallback callback = ProtectModeSdk.getCallback();
        if (callback == null) {
            Toast.makeText(ProtectModeSdk.getContext(), info, Toast.LENGTH_SHORT).show();
        } else {
            callback.show(info);
        }
    }
}
