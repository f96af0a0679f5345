/*
 * Performs SDK initialization on the init thread. It validates the caller's parameter map, sets
 * the environment mode and ttid, stores the user and index settings, prepares the environment,
 * starts mtop setup, and can then run a first device check. A missing required parameter stops
 * initialization early, with only an error log. The first check runs synchronously on this thread,
 * and the history URL report starts only after it.
 */
package com.ali.money.shield.mssdk.scan;

import android.taobao.windvane.jsbridge.WVPluginManager;
import android.text.TextUtils;

import com.ali.money.shield.mssdk.api.SecurityWVBridge;
import com.ali.money.shield.mssdk.cloud.MtopClient;
import com.ali.money.shield.mssdk.util.DeviceUtils;
import com.ali.money.shield.mssdk.util.KGB;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.SdkUtils;

import java.util.Date;

import mtopsdk.mtop.domain.EnvModeEnum;

class InitTask implements Runnable {
    final DeviceRiskChecker checker;

    InitTask(DeviceRiskChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        // parse whether open debug log
        if (null != checker.initParams && null != checker.initParams.get("debugLog")) {
            // debugLog must be a Boolean; any other type makes the cast fail and ends this thread.
            Logger.debugEnabled = (Boolean) checker.initParams.get("debugLog");
        }
        Logger.debug("MS-SDK", "MS-SDK version is: 2.0.2.5");
        Logger.debug("MS-SDK", "Build Time: " + new Date(1476152508802L).toString());

        // parse init variables
        String errorMessage = "";
        // check must params
        if (null == checker.initParams || checker.initParams.size() < 3) {
            errorMessage = "Please set the MUST parameters!!!";
            Logger.error("MS-SDK", errorMessage);
            return;
        }

        // mtop user id
        if (null == checker.initParams.get("userId")) {
            errorMessage = "Please set your login user id!!!";
            Logger.error("MS-SDK", errorMessage);
            return;
        }

        // mtop daily index
        if (null == checker.initParams.get("dailyIndex")) {
            errorMessage = "Please set your mtop daily index!!!";
            Logger.error("MS-SDK", errorMessage);
            return;
        }

        // mtop online index
        if (null == checker.initParams.get("onlineIndex")) {
            errorMessage = "Please set your mtop online index!!!";
            Logger.error("MS-SDK", errorMessage);
            return;
        }

        // set env
        EnvModeEnum envModeL = null;
        // Without envMode, the mode comes from SdkUtils. The values 0, 1 and 2 select ONLINE,
        // PREPARE and TEST, and any other integer leaves the mode unset in KGB. Example: envMode 1
        // gives PREPARE.
        if (null == checker.initParams.get("envMode")) {
            envModeL = SdkUtils.getEnvMode(checker.context);
            KGB.setEnvMode(envModeL);
        } else {
            switch ((Integer) checker.initParams.get("envMode")) {
            case 0:
                envModeL = EnvModeEnum.ONLINE;
                KGB.setEnvMode(envModeL);
                break;
            case 1:
                envModeL = EnvModeEnum.PREPARE;
                KGB.setEnvMode(envModeL);
                break;
            case 2:
                envModeL = EnvModeEnum.TEST;
                KGB.setEnvMode(envModeL);
                break;
            default:
                break;
            }
        }

        // register wv plugin
        try {
            // Registration failures are ignored, so initialization continues.
            WVPluginManager.registerPlugin("SecurityManagerWVBridge", SecurityWVBridge.class);
        } catch (Throwable e) {
        }

        // ttid
        KGB.setTtid((String) checker.initParams.get("ttid"));

        // init variables
        String encKey = DeviceUtils.getDeviceKey(checker.context);
        if (!TextUtils.isEmpty((String) checker.initParams.get("userId"))) {
            KGB.putString(checker.context, "userid", (String) checker.initParams.get("userId"), encKey);
        }
        KGB.putInt(checker.context, "dailyIndex", (Integer) checker.initParams.get("dailyIndex"));
        KGB.putInt(checker.context, "onlineIndex", (Integer) checker.initParams.get("onlineIndex"));

        // The key read above is saved back after the user id has been stored with it.
        DeviceUtils.saveDeviceKey(checker.context, encKey);

        checker.prepareEnv(checker.context);
        DeviceRiskChecker.clientInfo = SdkUtils.getClientInfo(checker.context);

        // mtop init
        long startInit = System.currentTimeMillis();
        Logger.debug("MS-SDK", "init mtop at:" + startInit);
        MtopClient.init(checker.context, new InitCallback(this));
        long endInit = System.currentTimeMillis();
        Logger.debug("MS-SDK", "init finish,take " + (endInit - startInit) + " million seconds");

        // initNoScan holds the negation of the initNoScan parameter, so true means scan, and an
        // absent parameter defaults to scanning. Example: passing initNoScan=true yields false and
        // skips the first check.
        boolean initNoScan =
                null != checker.initParams && null != checker.initParams.get("initNoScan")
                        ? !(Boolean) checker.initParams.get("initNoScan")
                        : true;

        // default init scan local data
        if (initNoScan && !DeviceRiskChecker.initScanDone) {
            // Set before scanning, so later init calls skip starting another InitTask.
            DeviceRiskChecker.initScanDone = true;
            SdkUtils.getInstalledApps(checker.context);
            // Blocks this init thread for up to 30000 ms; the history report starts only after the
            // check returns.
            checker.checkDeviceRisk(checker.context, 30000L);
            checker.startReportHistory();
        }
    }
}
