/*
 * Holds the process-wide device risk check and its shared state. init stores the caller's
 * parameters and starts InitTask on a low-priority thread. checkDeviceRiskImpl starts a ScanTask,
 * waits on a latch up to the timeout, and turns whatever risk items are present at that point into
 * a RiskResult through buildResult. ScanTask and the waiting call share riskItems, scanResults,
 * errorMessage and checkThread; checkThread is guarded by lock. checkDeviceRiskAsync wraps the
 * same check in a CheckTask, and the checking flag allows one async request at a time.
 */
package com.ali.money.shield.mssdk.scan;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ali.money.shield.mssdk.api.CheckStatus;
import com.ali.money.shield.mssdk.api.RiskCallback;
import com.ali.money.shield.mssdk.api.RiskItem;
import com.ali.money.shield.mssdk.api.RiskResult;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.bean.ClientInfo;
import com.ali.money.shield.mssdk.util.DeviceUtils;
import com.ali.money.shield.mssdk.util.HashUtils;
import com.ali.money.shield.mssdk.util.KGB;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.PackageUtils;
import com.ali.money.shield.mssdk.util.SdkUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check the device if dangerous or not
 */
public class DeviceRiskChecker {
    /**
     * Set by checkDeviceRiskAsync and cleared by CheckTask when its check ends.
     */
    final AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * Replaced with a new reference at the start of every check. ScanTask fills it when it
     * finishes; a check that times out or fails fills it from scanResults.
     */
    AtomicReference<List<RiskItem>> riskItems = new AtomicReference<List<RiskItem>>(null);
    /**
     * Non-null while a ScanTask thread is running; it is read and cleared only under lock.
     */
    Thread checkThread = null;
    Object lock = new Object();
    Runnable initRunnable = new InitTask(this);
    private static volatile DeviceRiskChecker instance = null;
    /**
     * Latest findings written by ScanTask: first the local result, then the cloud scanner's list
     * when a cloud scan runs.
     */
    List<AppVirusScanInfo> scanResults = null;
    String errorMessage = null;
    Context context = null;
    public static ClientInfo clientInfo;
    /**
     * Set to true by InitTask just before its first scan. After that, init only stores new
     * parameters.
     */
    public static boolean initScanDone;
    public static mtopsdk.mtop.b.a_2 mtopClient;
    Map<String, Object> initParams = null;

    private DeviceRiskChecker(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation on the volatile field. Only the first caller's context is kept;
     * contexts passed in later calls are ignored.
     */
    public static DeviceRiskChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceRiskChecker.class) {
                if (instance == null) {
                    instance = new DeviceRiskChecker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any Throwable from either preparation step is caught and dropped, so InitTask goes on even
     * if the environment cannot be prepared. A failure in the first step also skips the second.
     */
    final void prepareEnv(Context context) {
        try {
            SdkUtils.prepareEnvironment(context);
            SdkUtils.prepareResources(context);
        } catch (Throwable t) {
        }
    }

    /**
     * Builds the CheckStatus and fills two buffers. result gets the status JSON alone, and
     * originResult gets the same JSON plus an ext object listing the risky apps. ctu becomes true
     * if any item is flagged. Example: items with levels 3 and 2, neither flagged, give safe=false
     * and ctu=false.
     */
    private CheckStatus buildResult(Context context, List<RiskItem> riskItems, int resultCode, String errorMessage,
            StringBuilder result, StringBuilder originResult) {
        boolean safe = true;
        boolean ctu = false;
        JSONObject syncDataObj = new JSONObject();
        JSONObject originObj = new JSONObject();

        CheckStatus status = new CheckStatus();
        if (riskItems != null && riskItems.size() > 0) {
            JSONArray appList = new JSONArray();
            for (RiskItem item : riskItems) {
                JSONObject obj = new JSONObject();
                // If any step for an item throws, that item is not added to appList and does not
                // affect safe or ctu; the loop moves on to the next item.
                try {
                    obj.put("nm", item.appName);
                    obj.put("pn", item.pkgName);
                    obj.put("vn", item.virusName);
                    obj.put("vt", item.virusType);
                    obj.put("vl", item.virusLevel);
                    obj.put("vd", item.virusDesc);
                    obj.put("ctu", item.isCtu);

                    // The per-app digest is the MD5 of the package name, virus type and virus name
                    // joined together, encrypted with the device key and then URL-encoded.
                    String digestSource = item.pkgName + item.virusType + item.virusName;
                    String deviceKey = DeviceUtils.getDeviceKey(context);
                    String digest = DeviceUtils.encrypt(context, deviceKey, HashUtils.md5(digestSource));
                    String d = URLEncoder.encode(digest, "utf-8");
                    obj.put("dig", d);

                    appList.put(obj);

                    // level 1 or 2 marks the device unsafe
                    if (item.virusLevel == 2 || item.virusLevel == 1) {
                        safe = false;
                    }
                    if (item.isCtu) {
                        ctu = true;
                    }
                } catch (JSONException e) {
                    Logger.debug("MS-SDK", "parser apps risk exception");
                } catch (Exception e) {
                    Logger.debug("MS-SDK", "parser apps risk exception");
                    e.printStackTrace();
                }
            }
            if (appList.length() > 0) {
                try {
                    originObj.put("apps", appList);
                } catch (JSONException e) {
                    Logger.debug("MS-SDK", "parser apps risk exception");
                    // -2 marks the failure, but the status is still built and returned.
                    resultCode = -2;
                }
            }
        }

        status.resultCode = resultCode;
        status.safe = safe;
        status.ctu = ctu;
        try {
            boolean isMs = false;
            int ver = 0;
            // Records whether that package is installed and its versionCode, or 0 when the package
            // info is unavailable.
            if (PackageUtils.isInstalled(context, "com.ali.money.shield")) {
                isMs = true;
                PackageInfo pkgInfo = PackageUtils.getPackageInfo(context, "com.ali.money.shield");
                ver = pkgInfo == null ? 0 : pkgInfo.versionCode;
            }
            status.msVersion = ver;
            status.msInstalled = isMs;

            syncDataObj.put("ms", status.msInstalled);
            syncDataObj.put("result", status.resultCode);
            syncDataObj.put("message", errorMessage);
            syncDataObj.put("safe", status.safe);
            syncDataObj.put("ctu", status.ctu);
            syncDataObj.put("ver", status.msVersion);
            syncDataObj.put("ctype", "android");

            // Serialized before ext is added, so result never carries the app list.
            String originJson = syncDataObj.toString();
            result.append(originJson);
            if (originObj.length() > 0)
                syncDataObj.put("ext", originObj);

            String resultJson = syncDataObj.toString();
            originResult.append(resultJson);

            Logger.debug("MS-SDK", "TestData, Sync json: " + originJson);
            Logger.debug("MS-SDK", "TestData, Origin param: " + resultJson);
        } catch (JSONException e) {
            Logger.debug("MS-SDK", "Device check JSONException");
        }
        return status;
    }

    /**
     * Reports the stored history URLs on a new thread and returns at once.
     */
    public void startReportHistory() {
        Thread t = new Thread(new ReportTask(this));
        t.start();
    }

    /**
     * Returns without calling cb when a check is already running, so that caller receives no
     * result.
     */
    public void checkDeviceRiskAsync(Context context, RiskCallback cb, long timeoutInMillis) {
        // a check is already running
        if (checking.compareAndSet(false, true) == false) {
            return;
        }
        Thread t = new Thread(new CheckTask(this, context, timeoutInMillis, cb));
        t.start();
    }

    /**
     * initParams is replaced on every call, but once initScanDone is true no further InitTask
     * thread is started.
     */
    public void init(Map<String, Object> initParams) {

        this.initParams = initParams;

        if (initScanDone) {
            return;
        }

        Thread t = new Thread(initRunnable);
        t.setName("mssdk.init");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Check the device if dangerous or not with risk list(JSON format).
     *
     * @param context
     * @return A device risk instance.
     */
    public RiskResult checkDeviceRisk(Context context, long timeoutInMillis) {
        return checkDeviceRiskImpl(context, timeoutInMillis);
    }

    // synchronized so that only one check runs at a time
    public synchronized RiskResult checkDeviceRiskImpl(Context context, long timeoutInMillis) {

        Logger.debug("MS-SDK", "Enter checkDeviceRiskImpl");

        long enterTime = System.currentTimeMillis();
        AtomicInteger resultCode = new AtomicInteger(0);
        RiskResult r;
        try {
            if (KGB.getBoolean(context, "mssdk_init", false)) {
                KGB.putBoolean(context, "mssdk_init", true);
            }
            // The check's start time is stored under mssdk_last_check_time before any scanning
            // begins.
            KGB.putLong(context, "mssdk_last_check_time", enterTime);

            final CountDownLatch latch = new CountDownLatch(1);
            // A scan thread is started only when none is running. Each ScanTask counts down only
            // the latch it was created with.
            synchronized (lock) {
                riskItems = new AtomicReference<List<RiskItem>>(null);
                if (checkThread == null) {
                    checkThread = new Thread(new ScanTask(this, context, resultCode, timeoutInMillis, latch));
                    checkThread.setName("mssdk.checkDeviceRiskImpl");
                    checkThread.start();
                }
            }

            // wait for result
            String log = "";
            // On timeout, items come from whatever scanResults holds at that moment, and the code
            // is -1. Example: with a 30000 ms timeout and the cloud scan still running, the local
            // findings are reported with code -1.
            if (latch.await(timeoutInMillis, TimeUnit.MILLISECONDS) == false) {
                riskItems.set(SdkUtils.toRiskItems(scanResults));
                resultCode.set(-1);
                log = "Device check is timeout";
            } else {
                long ms = System.currentTimeMillis() - enterTime;
                log = "Device check is " + ms + "ms";
            }
            Logger.debug("MS-SDK", log);
        } catch (Throwable e) {
            riskItems.set(SdkUtils.toRiskItems(scanResults));
            resultCode.set(-2);
            errorMessage = e.getMessage();
            Logger.debug("MS-SDK", "Device check Exception");
        } finally {
            StringBuilder result = new StringBuilder();
            StringBuilder originResult = new StringBuilder();
            CheckStatus status = buildResult(context, riskItems.get(), resultCode.get(), errorMessage, result,
                    originResult);
            r = new RiskResult(status.resultCode, errorMessage, result.toString(), originResult.toString());
            long leaveTime = System.currentTimeMillis();
            long cost = leaveTime - enterTime;
            Logger.debug("MS-SDK", "Leave checkDeviceRiskImpl, cost: " + cost);
        }
        return r;
    }
}
