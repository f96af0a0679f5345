/*
 * Turns battery broadcasts into a charge percentage and passes it to the listener until detach is
 * called.
 */
package com.melnetro.android.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryInfoReceiver extends BroadcastReceiver {
	private BatteryListener listener;

	public BatteryInfoReceiver(BatteryListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Multiplying by 100 before the float division keeps the fraction. Level 45 on scale 50
		// gives 4500 / 50 = 90.0. A missing level counts as 0 and a missing scale as 100.
		float percent = (float) (intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL, 0) * 100)
				/ intent.getExtras().getInt(BatteryManager.EXTRA_SCALE, 100);

		if (listener != null) {
			listener.onBatteryChanged(percent);
		}
	}

	public void detach(){
		listener = null;
	}
}
