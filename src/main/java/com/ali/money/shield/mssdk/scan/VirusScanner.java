/*
 * Checks installed apps against a cloud scan by APK hash. doScan sends every app's hash,
 * certificate hash and metadata, writes the cloud verdicts back onto the matching local records,
 * and stores them. It returns the records judged to be viruses. Apps already marked as viruses
 * locally are returned only when the cloud step fails, and in that case resultCode becomes -4. The
 * input map is emptied before doScan returns.
 */
package com.ali.money.shield.mssdk.scan;

import android.content.Context;

import com.ali.money.shield.mssdk.bean.AppInfo;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.bean.Const;
import com.ali.money.shield.mssdk.bean.VirusInfo;
import com.ali.money.shield.mssdk.cloud.CloudScanner;
import com.ali.money.shield.mssdk.store.LocalStore;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VirusScanner {
    /**
     * Scanner Result, passed on by ScanTask as the check's result code
     */
    int resultCode = 0;

    /**
     * Application context
     */
    private Context context;

    public VirusScanner(Context context) {
        this.context = context;
    }

    /**
     * Copies the level, type, name, description and CTU flag onto the local record, plus
     * genuinePkgName only for type 9. A null VirusInfo leaves the record unchanged. Returns the
     * same object it was given.
     */
    private AppVirusScanInfo applyVirusInfo(AppVirusScanInfo appVirusScanInfo, VirusInfo vuritem) {
        if (vuritem != null) {
            appVirusScanInfo.virusLevel = vuritem.level;
            appVirusScanInfo.virusType = vuritem.type;
            appVirusScanInfo.virusName = vuritem.name;
            appVirusScanInfo.virusDesc = vuritem.desc;
            appVirusScanInfo.isCtu = vuritem.isCTU;
            if (9 == vuritem.type) {
                appVirusScanInfo.genuinePkgName = vuritem.genuinePkgName;
            }
        }
        return appVirusScanInfo;
    }

    /**
     * Returns null, not an empty list, for a null or empty map, and resultCode stays 0.
     */
    public List<AppVirusScanInfo> doScan(Map<String, AppVirusScanInfo> installedPkgs) {
        Logger.debug("MS-SDK", "start doScan");
        resultCode = 0;

        List<AppVirusScanInfo> cloudResults = null;
        if (installedPkgs == null || installedPkgs.isEmpty()) {
            return null;
        }

        List<AppVirusScanInfo> skipList = new ArrayList<AppVirusScanInfo>();
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        // Every app is sent to the cloud, including those also put on skipList.
        for (Map.Entry<String, AppVirusScanInfo> entry : installedPkgs.entrySet()) {
            AppVirusScanInfo appScanInfo = entry.getValue();

            // apps already known as virus are kept as fallback results
            if (appScanInfo.isVirus) {
                skipList.add(appScanInfo);
                Logger.debug("MS-SDK", "Skip " + appScanInfo.pkgName + " check, info: " + appScanInfo.toString());
            }

            AppInfo ai = new AppInfo();
            ai.apkmd5 = appScanInfo.fileMD5String;
            ai.pkgname = appScanInfo.pkgName;
            ai.appname = appScanInfo.appName;
            ai.certmd5 = appScanInfo.sigMD5String;
            ai.size = appScanInfo.fileSize;

            ai.installtime = SdkUtils.formatTime(appScanInfo.latestUpdateTime);
            ai.vername = appScanInfo.verName;
            appInfoList.add(ai);
        }

        Logger.debug("MS-SDK", "TestData, ========= start scan app list =========");
        for (AppInfo ai : appInfoList) {
            Logger.debug("MS-SDK", "TestData, packagename: " + ai.pkgname + ", appname: " + ai.appname);
        }
        Logger.debug("MS-SDK", "TestData, ========= end scan app list =========");

        final List<AppVirusScanInfo> virusList = new ArrayList<AppVirusScanInfo>();
        List<AppVirusScanInfo> tmpRet;
        try {
            long start = System.currentTimeMillis();

            Logger.debug("MS-SDK", "===========start cloud scan===========");
            CloudScanner cs = new CloudScanner(context);
            // The request is built for the APK_HASH_MD5 scan type from all the collected AppInfo
            // entries.
            String params = cs.buildParams(Const.ScanType.APK_HASH_MD5, appInfoList);
            cloudResults = cs.scan(params);
            tmpRet = cloudResults;

            long end = System.currentTimeMillis();
            long diff = end - start;

            Logger.debug("MS-SDK", "TestData, cloud scan cost: " + diff);
            // A null cloud reply is thrown as an exception, so it takes the same -4 path as any
            // other cloud error.
            if (tmpRet == null) {
                Logger.error("MS-SDK", "cloudScan return null value");
                throw new NullPointerException("");
            }
            for (AppVirusScanInfo appVirusScanInfo : tmpRet) {
                String flag = appVirusScanInfo.pkgName;
                // Cloud results are matched to local records by package name; a package not in the
                // map is skipped and not stored.
                AppVirusScanInfo tmpInfo = installedPkgs.get(flag);

                if (tmpInfo == null) {
                    Logger.debug("MS-SDK", "Cannot find app from cloud scan, flag: " + flag);
                    continue;
                }
                // A virus verdict overwrites the record's virus fields and adds the record to the
                // returned list. A clean verdict clears isVirus on the stored record.
                if (appVirusScanInfo.isVirus) {
                    VirusInfo vuritem = new VirusInfo();
                    vuritem.desc = appVirusScanInfo.virusDesc;
                    vuritem.level = appVirusScanInfo.virusLevel;
                    vuritem.name = appVirusScanInfo.virusName;
                    vuritem.type = appVirusScanInfo.virusType;
                    vuritem.isCTU = appVirusScanInfo.isCtu;
                    vuritem.genuinePkgName = appVirusScanInfo.genuinePkgName;

                    tmpInfo = applyVirusInfo(tmpInfo, vuritem);

                    if (tmpInfo != null) {
                        tmpInfo.isVirus = true;
                        virusList.add(tmpInfo);
                    }

                } else {
                    tmpInfo.isVirus = false;
                }
                // update check time
                tmpInfo.checkTime = System.currentTimeMillis();
                installedPkgs.put(flag, tmpInfo);
            }
            // Stores the updated records and then saves the local store; a failure here also leads
            // to -4.
            SdkUtils.updateApkInfosToDatabase(context, installedPkgs);
            LocalStore localStore = LocalStore.getInstance(context);
            localStore.save();
        } catch (Throwable e) {
            // Any failure, including one after some records were updated, sets -4 and appends the
            // apps already known to be viruses.
            resultCode = -4;
            Logger.error("MS-SDK", "cloudScan Error");
            if (skipList.size() > 0)
                virusList.addAll(skipList);
        } finally {
            for (AppVirusScanInfo virus : virusList) {
                Logger.debug("MS-SDK", "TestData, scan result: " + virus.toString());
            }

            // The caller's map is emptied here. virusList holds the record objects themselves, so
            // these clears do not affect the returned entries.
            if (installedPkgs != null)
                installedPkgs.clear();
            if (cloudResults != null)
                cloudResults.clear();
            appInfoList.clear();
        }

        return virusList;
    }
}
