/*
 * Lets a call pass only if more than intervalMillis of uptime has passed since the last call that
 * passed; rejected calls leave the timer unchanged.
 */
package com.bravadex.android.utils;

import android.os.SystemClock;

public class TimeGate {

    private final long intervalMillis;

    private long lastTriggerTime;

    public TimeGate(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public boolean tryPass() {
        final long currentTime = SystemClock.uptimeMillis();
        synchronized (this) {
            // lastTriggerTime starts at 0, so the first call passes once uptime exceeds the
            // interval.
            if ((currentTime - lastTriggerTime) <= intervalMillis) {
                return false;
            }
            lastTriggerTime = currentTime;
            return true;
        }
    }
}
