/*
 * Collects device identity and environment once in init: a persistent client id and its encrypted
 * form, IMEI and its encrypted form, OS version, model, maker, brand, IMSI, screen size and
 * network type. These are emitted as request parameters. The client id is read from system
 * settings, then from a file in the data directory, and is generated and saved to both only when
 * neither holds one. The encrypt flag swaps in the encrypted IMEI and id for cdid and cuid, with
 * the other fields sent as plain text. After init only the network type changes, via
 * refreshNetEnv, and the umid token is read fresh on each call.
 */
package com.bravadex.tmreader.common.network.params;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.android.utils.c.DeviceIdUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.network.request.AesCipher;
import com.bravadex.tmreader.common.utils.UmidHelper;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.AppConfig;
import com.ut.device.UTDevice;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DeviceParams {
    /**
     * Read once when the class loads.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    // 加密过的
    private String encryptedImei = "";
    private String encryptedCuid = "";

    // 明文
    private String imsi = "";
    private String imei = "";
    private String windowSize = "";
    private String netEnv = "";
    private String manufacturer = "";
    private String model = "";
    private String osVersion = "";
    private String brand = "";
    private String cuid = "";

    /**
     * Needs the application context to exist already; fields start as "" so getters return empty
     * strings before init, though cuid can become null if reading it threw.
     */
    public void init() {
        Context context = MelneTroApplication.getAppContext();
        // The id must be settled before it is encrypted on the next line; if loading threw, the
        // value passed to AesCipher may be null.
        cuid = loadOrCreateCuid(context);
        // CUID
        encryptedCuid = AesCipher.encryptString(cuid);
        // IMEI
        imei = DeviceIdUtils.getIMEI(context);
        encryptedImei = AesCipher.encryptString(imei);
        // 手机的操作系统版本
        osVersion = Build.VERSION.RELEASE;
        // 手机模型
        model = Build.MODEL;
        // 手机厂商
        manufacturer = Build.MANUFACTURER;
        // 手机品牌
        brand = Build.BRAND;
        // IMSI
        imsi = DeviceIdUtils.getImsi(context);
        // 屏幕分辨率
        windowSize = computeWindowSize(context);
        // 网络环境
        netEnv = NetworkUtils.getNetworkType(context);
    }

    public String getEncryptedCuid() {
        return encryptedCuid;
    }

    public void refreshNetEnv() {
        netEnv = NetworkUtils.getNetworkType(MelneTroApplication.getAppContext());
    }

    public String getWindowSize() {
        return windowSize;
    }

    public String getEncryptedImei() {
        return encryptedImei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBrand() {
        return brand;
    }


    public String getCuid() {
        return cuid;
    }


    public String getOsVersion() {
        return osVersion;
    }

    public String getNetEnv() {
        return netEnv;
    }


    /**
     * 屏幕宽度 * 屏幕高度 的字符串
     */
    public String computeWindowSize(Context context) {
        // For example a point of 1080 by 2340 gives "1080x2340", width first.
        Point point = DisplayUtils.getRealScreenSize(context);
        return point.x + "x" + point.y;
    }

    /**
     * The stored id wins; only an empty result triggers generating a new one and saving it. Any
     * exception is printed and the current cuid returned: null if the read threw, the new id if
     * only saving threw.
     */
    private String loadOrCreateCuid(Context context) {
        String cuid = null;
        try {
            cuid = readStoredCuid(context);
            if (TextUtils.isEmpty(cuid)) {
                cuid = UTDevice.getUtdid(context);
                if (DEBUG) {
                    LogUtils.debug("DeviceInfo", "new generated uid " + cuid);
                }
                saveCuid(context, cuid);
            } else {
                if (DEBUG) {
                    LogUtils.debug("DeviceInfo", "load uid from local " + cuid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cuid;
    }

    private String readStoredCuid(Context context) {
        String uid = Settings.System.getString(context.getContentResolver(), "tb_cuid");
        // 系统设置中没有时，读取旧的文件存储
        if (TextUtils.isEmpty(uid)) {
            String uidDirPath = AppPaths.getDataDirPath(context);
            if (!TextUtils.isEmpty(uidDirPath)) {
                try {
                    byte[] uidByte = FileIoUtils.toByteArray(uidDirPath + File.separator + ".t32a_1944_91d5_aa08_18bb");
                    if (uidByte != null) {
                        // The bytes are decoded with the platform default charset.
                        uid = new String(uidByte);
                    }
                } catch (IOException e) {
                    // A read failure leaves uid at the settings value, null or empty, so the
                    // caller goes on to generate a fresh id.
                    e.printStackTrace();
                }
            }
        }
        return uid;
    }

    private void saveCuid(Context context, String uid) {
        // Settings are written before the file, so if this call throws the file write is skipped
        // and the caller's catch handles it.
        Settings.System.putString(context.getContentResolver(), "tb_cuid", uid);
        // 同时写入文件存储
        String uidDirPath = AppPaths.getDataDirPath(context);
        if (!TextUtils.isEmpty(uidDirPath)) {
            FileIoUtils.writeText(new File(uidDirPath + File.separator + ".t32a_1944_91d5_aa08_18bb"), uid);
        }
    }

    public void putParams(Map<String, String> map, boolean encrypt) {
        if (map == null) {
            return;
        }
        // With encrypt true the encrypted IMEI is sent under cdid; firstNotEmpty turns null or
        // empty into "", so every key is always present.
        map.put("cdid", ParseUtils.firstNotEmpty(encrypt ? encryptedImei : imei, ""));
        map.put("osVer", ParseUtils.firstNotEmpty(osVersion, ""));
        map.put("mod", ParseUtils.firstNotEmpty(model, ""));
        map.put("manufacturer", ParseUtils.firstNotEmpty(manufacturer, ""));
        map.put("brand", ParseUtils.firstNotEmpty(brand, ""));
        map.put("imsi", ParseUtils.firstNotEmpty(imsi, ""));
        map.put("netEnv", ParseUtils.firstNotEmpty(netEnv, ""));
        map.put("wh", ParseUtils.firstNotEmpty(windowSize, ""));
        map.put("cuid", ParseUtils.firstNotEmpty(encrypt ? encryptedCuid : cuid, ""));
        // The umid token is fetched at call time rather than in init, so a token that appears
        // later is still picked up.
        map.put("umidtoken", ParseUtils.firstNotEmpty(UmidHelper.getUmid(), ""));
    }

    public String addParams(String url, boolean encrypt) {
        // Same keys in the same order as putParams, but only umidtoken is defaulted to ""; other
        // raw values go straight to UrlUtils.addParam.
        url = UrlUtils.addParam(url, "cdid", encrypt ? encryptedImei : imei);
        url = UrlUtils.addParam(url, "osVer", osVersion);
        url = UrlUtils.addParam(url, "mod", model);
        url = UrlUtils.addParam(url, "manufacturer", manufacturer);
        url = UrlUtils.addParam(url, "brand", brand);
        url = UrlUtils.addParam(url, "imsi", imsi);
        url = UrlUtils.addParam(url, "netEnv", netEnv);
        url = UrlUtils.addParam(url, "wh", windowSize);
        url = UrlUtils.addParam(url, "cuid", encrypt ? encryptedCuid : cuid);
        url = UrlUtils.addParam(url, "umidtoken", ParseUtils.firstNotEmpty(UmidHelper.getUmid(), ""));
        return url;
    }
}
