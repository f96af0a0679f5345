/*
 * Turns the system battery broadcast into a percentage and passes it to the listener given at
 * construction, if that listener is not null.
 */
package com.bravadex.android.readsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryInfoReceiver extends BroadcastReceiver {


    private BatteryListener listener;

    public BatteryInfoReceiver(BatteryListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The level is multiplied by 100 before the float division by scale. For example, level 45
        // with scale 50 gives 4500 / 50 = 90.0. A missing level gives 0, and a missing scale falls
        // back to 100.
        float battery = (float) (intent.getExtras().getInt("level", 0) * 100)
                / intent.getExtras().getInt("scale", 100);
        if (listener != null) {
            listener.onBatteryChanged(battery);
        }
    }
}
