/*
 * Forwards every received broadcast, with its context, to the listener given at construction.
 */
package com.bravadex.tmreader.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 时间变化广播接收器
 */
public class TimeReceiver extends BroadcastReceiver {

	private TimeTickListener timeListener;
	
	public TimeReceiver(TimeTickListener listener) {
		this.timeListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (timeListener != null) {
			timeListener.onTimeTick(context);
		}
	}

	/**
	 * Drops the listener, so the null check in onReceive ignores any later broadcast.
	 */
	public void clear() {
		this.timeListener = null;
	}
}
