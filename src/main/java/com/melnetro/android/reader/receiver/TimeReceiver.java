/*
 * Forwards every broadcast it receives to the listener as onTimeChanged, until detach drops the
 * listener.
 */
package com.melnetro.android.reader.receiver;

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
		if (listener != null) {
			listener.onTimeChanged();
		}
	}

	public void detach(){
		listener = null;
	}
}
