/*
 * Keeps the StatusBar's clock and battery gauge up to date by listening to system broadcasts while
 * the feature is active. The bar serves as the feature's page listener. A BatteryInfoReceiver and
 * a TimeReceiver are registered on enable and on resume, and unregistered on disable and on pause.
 * Battery readings reach the bar only when they differ from the last one, and each minute tick
 * reformats the time.
 */
package com.bravadex.android.readsdk.feature.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.receiver.BatteryInfoReceiver;
import com.bravadex.android.readsdk.receiver.BatteryListener;
import com.bravadex.android.readsdk.receiver.TimeListener;
import com.bravadex.android.readsdk.receiver.TimeReceiver;
import com.bravadex.android.readsdk.util.DateFormatUtils;
import com.bravadex.android.readsdk.util.SdkUtils;

public class StatusFeature extends AbstractFeature implements BatteryListener,
        TimeListener {
    private StatusBar statusBar;
    private BatteryInfoReceiver batteryReceiver;
    private TimeReceiver timeReceiver;
    /**
     * Set to true by registerReceivers and to false by unregisterReceivers; only the unregister
     * methods read it, so they skip the call when it is false.
     */
    private boolean registered;
    private Context mContext;

    public StatusFeature(ReaderSdk reader, Reader pageSource) {
        super(reader);
        mContext = reader.getContext();
        statusBar = new StatusBar(getReader(), pageSource);
        batteryReceiver = new BatteryInfoReceiver(this);
        timeReceiver = new TimeReceiver(this);
    }

    @Override
    public void setEnable(boolean enable) {
        super.setEnable(enable);
        // Enabling registers the receivers right away, without waiting for onResume.
        if (enable) {
            registerReceivers();
        } else {
            unregisterReceivers();
        }
    }

    @Override
    public PageEventListener getPageListener() {
        return statusBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        // Minute ticks are not received while unregistered, so the time shown may be out of date
        // and is refreshed on resume.
        statusBar.refreshTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    private void registerReceivers() {
        registerBatteryReceiver();
        registerTimeReceiver();
        registered = true;
    }

    private void unregisterReceivers() {
        unregisterBatteryReceiver();
        unregisterTimeReceiver();
        registered = false;
    }

    /**
     * Starts at 0, so a first reading of 0 counts as unchanged and the gauge keeps its initial
     * empty fill.
     */
    private float lastPercent;

    private void registerBatteryReceiver() {
        // 注册电池信息广播
        IntentFilter iFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after it registers.
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryReceiver, iFilter);
    }

    private void unregisterBatteryReceiver() {
        if (!registered) {
            return;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets pause or disable go on to the time receiver.
        try {
            mContext.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerTimeReceiver() {
        // 注册时钟广播
        IntentFilter tFilter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered
        // in code, as it is here.
        tFilter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(timeReceiver, tFilter);
    }

    private void unregisterTimeReceiver() {
        if (!registered) {
            return;
        }

        try {
            mContext.unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeChanged(Context context) {
        // Formats the time with the context the broadcast arrived on.
        String time = DateFormatUtils.formatTime(context);
        statusBar.setTime(time);
    }

    @Override
    public void onBatteryChanged(float percent) {
        // Compared through SdkUtils.isFloatEqual rather than with ==; equal readings cause no
        // redraw or color-scheme call.
        if (SdkUtils.isFloatEqual(lastPercent, percent)) {
            return;
        }

        lastPercent = percent;

        statusBar.setPercent(percent);
    }
}
