/*
 * Callback that TimeReceiver uses to pass on the receiving Context.
 */
package com.bravadex.android.readsdk.receiver;

import android.content.Context;

public interface TimeListener {
    void onTimeChanged(Context context);
}
