/*
 * Callback that BatteryInfoReceiver uses to deliver the battery percentage.
 */
package com.bravadex.android.readsdk.receiver;

public interface BatteryListener {
    void onBatteryChanged(float battery);
}
