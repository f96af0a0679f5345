/*
 * Forwards every broadcast it receives to a TimeListener. Only the Context is passed on, so the
 * listener re-reads whatever time state it needs.
 */
package com.bravadex.android.readsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeReceiver extends BroadcastReceiver {

    private TimeListener listener;

    public TimeReceiver(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so any broadcast this receiver is registered for triggers
        // the callback.
        if (listener != null) {
            listener.onTimeChanged(context);
        }
    }
}
