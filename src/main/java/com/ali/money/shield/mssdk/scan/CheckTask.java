/*
 * Carries one asynchronous device check on its own thread: it runs the checker's synchronous check
 * with the given timeout and passes the three parts of the result to the callback.
 */
package com.ali.money.shield.mssdk.scan;

import android.content.Context;

import com.ali.money.shield.mssdk.api.RiskCallback;
import com.ali.money.shield.mssdk.api.RiskResult;

class CheckTask implements Runnable {
    final DeviceRiskChecker checker;
    final Context context;
    final long timeoutMs;
    final RiskCallback callback;

    CheckTask(DeviceRiskChecker checker, Context context, long timeoutMs, RiskCallback callback) {
        this.checker = checker;
        this.context = context;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
    }

    @Override
    public void run() {
        RiskResult riskResult = checker.checkDeviceRiskImpl(context, timeoutMs);
        if (callback != null && riskResult != null) {
            callback.onResult(riskResult.getResult(), riskResult.getSyncData(), riskResult.getOriginData());
        }
        // Cleared last, so checkDeviceRiskAsync refuses new requests until both this check and its
        // callback have finished.
        checker.checking.set(false);
    }
}
