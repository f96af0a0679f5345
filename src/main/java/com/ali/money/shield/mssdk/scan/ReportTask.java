/*
 * Reads the history URL set stored for this device, loaded with the device key, and reports the
 * URLs in a single SdkUtils.reportUrls call on the report thread. Nothing is reported when the set
 * is empty. Each URL becomes a UrlParameter with only its url field set.
 */
package com.ali.money.shield.mssdk.scan;

import com.ali.money.shield.mssdk.bean.HistoryUrl;
import com.ali.money.shield.mssdk.bean.UrlParameter;
import com.ali.money.shield.mssdk.util.DeviceUtils;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ReportTask implements Runnable {
    final DeviceRiskChecker checker;

    ReportTask(DeviceRiskChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        Logger.info("mssdk_reporthistoryurl", "enter reportHistoryUrl");
        String deviceKey = DeviceUtils.getDeviceKey(checker.context);
        HistoryUrl hu = new HistoryUrl(checker.context, deviceKey);
        HashSet<String> urls = hu.get();
        if (urls.isEmpty()) {
            Logger.info("mssdk_reporthistoryurl", "not found any history urls");
            return;
        }

        List<UrlParameter> urlParams = new ArrayList<UrlParameter>();

        for (String url : urls) {
            Logger.info("mssdk_reporthistoryurl", url);
            UrlParameter up = new UrlParameter();
            up.url = url;
            urlParams.add(up);
        }

        SdkUtils.reportUrls(checker.context, "0,0,0,0", urlParams);
    }

}
