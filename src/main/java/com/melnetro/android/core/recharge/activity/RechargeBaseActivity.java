/*
 * Base screen for the recharge flow. It registers itself with the shared RechargeEvents in
 * onCreate and unregisters in onDestroy, so it receives events only while alive. The notify
 * helpers post a RechargeEvent with result code 1 for success, -1 for failure or 0 for
 * cancellation; only success also calls onRechargeFinished.
 */
package com.melnetro.android.core.recharge.activity;

import android.os.Bundle;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.recharge.event.RechargeEvent;
import com.melnetro.android.core.recharge.event.RechargeEvents;

/**
 * 充值模块的基础界面
 */

public class RechargeBaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RechargeEvents.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RechargeEvents.getInstance().unregister(this);
    }

    protected void notifySuccess() {
        RechargeEvent event = new RechargeEvent();
        event.setResultCode(1);
        RechargeEvents.getInstance().post(event);
        // Called after posting, so listeners see the success event before the flow is marked
        // finished.
        RechargeEvents.getInstance().onRechargeFinished();
    }

    protected void notifyFailed() {
        RechargeEvent event = new RechargeEvent();
        event.setResultCode(-1);
        RechargeEvents.getInstance().post(event);
    }

    protected void notifyCancelled() {
        RechargeEvent event = new RechargeEvent();
        event.setResultCode(0);
        RechargeEvents.getInstance().post(event);
    }
}
