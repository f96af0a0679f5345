/*
 * Does the scanning work for one checkDeviceRiskImpl call on its own thread. It sets scanResults
 * from a local scan first, so a waiter that times out still has those findings. It then replaces
 * them with the cloud result, but only when the network is up and the timeout is greater than 1
 * ms. Failure codes go into the shared resultCode: -3 without a network, -2 on any exception, or
 * the scanner's own code.
 */
package com.ali.money.shield.mssdk.scan;

import android.content.Context;

import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.NetworkUtils;
import com.ali.money.shield.mssdk.util.SdkUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class ScanTask implements Runnable {
    final long timeoutMs;
    final Context context;
    final AtomicInteger resultCode;
    final DeviceRiskChecker checker;
    final CountDownLatch latch;

    ScanTask(DeviceRiskChecker checker, Context context, AtomicInteger resultCode, long timeoutMs,
            CountDownLatch latch) {
        this.checker = checker;
        this.context = context;
        this.resultCode = resultCode;
        this.timeoutMs = timeoutMs;
        this.latch = latch;
    }

    @Override
    public void run() {

        try {
            Map<String, AppVirusScanInfo> localApps = SdkUtils.getInstalledApps(context);
            checker.scanResults = SdkUtils.getVirusApps(localApps);

            if (!NetworkUtils.isConnected(context)) {
                Logger.debug("MS-SDK", "In virus check, network is disconnection");
                resultCode.set(-3);
            } else if (timeoutMs > 1) {
                VirusScanner virusScanner = new VirusScanner(context);
                checker.scanResults = virusScanner.doScan(localApps);
                // A failed cloud scan (-4) is the check's code, as the other failures are.
                if (virusScanner.resultCode != 0)
                    resultCode.set(virusScanner.resultCode);
            }
        } catch (Throwable t) {
            resultCode.set(-2);
            checker.errorMessage = t.getMessage();
        } finally {
            checker.riskItems.set(SdkUtils.toRiskItems(checker.scanResults));
            synchronized (checker.lock) {
                checker.checkThread = null;
            }
            latch.countDown();
        }
    }
}
