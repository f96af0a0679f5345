/*
 * Turns battery broadcasts into a percentage and passes it to the listener until clear() detaches
 * it.
 */
package com.bravadex.tmreader.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池接收器
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

	private BatteryLevelListener batteryListener;
	
	public BatteryInfoReceiver(BatteryLevelListener listener) {
		this.batteryListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int rawlevel = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL, 0);  
		int scale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE, 100);  
		// Example: level 45 on scale 50 gives 90.0. If the extras are missing, the defaults give 0
		// over 100, so the result is 0.0.
		float level = (float) (rawlevel * 100) / (float) scale;
		if (batteryListener != null) {
			batteryListener.onBatteryLevel(level);
		}
	}

	public void clear() {
		this.batteryListener = null;
	}
}
