/*
 * Fills a caller's string map with the shared parameters sent with stats requests. The boolean
 * picks one of two sets: device and app fields, or account fields. The device id and a book cache
 * path are computed once, when the class is loaded.
 */
package com.bravadex.tmreader.common.stats;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.bravadex.tmreader.util.AppPaths;

import java.util.Map;

/**
 * 公共参数
 */
public class CommonParams {
    /**
     * Built during class initialisation, so the application context must already exist when this
     * class is first touched.
     */
    public static final String bookCacheDir = AppPaths.getRootDir(BaseApplication.getAppContext()) + "/.user/.book/";
    public static final String deviceId;

    static {
        // Read once at class load; later changes to the soft id in NetworkParams do not reach this
        // field.
        deviceId = NetworkParams.getInstance().getSoftId();
    }

    /**
     * 增加通用参数
     *
     * @param params 参数Map
     * @param user   是否账户相关部分
     */
    public static void addDeviceParams(Map<String, String> params, boolean user) {
        NetworkParams np = NetworkParams.getInstance();

        // Each call writes only one set, so a caller that needs both device and account fields
        // must call twice, once with each flag value.
        if (!user) {
            params.put("plf", "tmr_an");
            // Unlike the other fields, deviceId is put as it is, with no empty-string fallback
            // passed.
            params.put("ai", deviceId);
            // Each optional value goes through firstNotEmpty with "" as the fallback argument.
            params.put("imei", ParseUtils.firstNotEmpty(np.getEncryptedImei(), ""));
            params.put("sn", ParseUtils.firstNotEmpty(np.getEncryptedCuid(), ""));
            params.put("pbd", String.valueOf(AppUtils.getVersionNumber()));
            params.put("apv", ParseUtils.firstNotEmpty(AppUtils.getVersionName(), ""));
            params.put("pli", ParseUtils.firstNotEmpty(np.getPlaceId(), ""));
            params.put("ipli", ParseUtils.firstNotEmpty(np.getFirstPlaceId(), ""));
            params.put("wh", ParseUtils.firstNotEmpty(np.getWindowSize(), ""));
            params.put("mod", ParseUtils.firstNotEmpty(np.getModel(), ""));
            params.put("mnf", ParseUtils.firstNotEmpty(np.getManufacturer(), ""));
            params.put("brd", ParseUtils.firstNotEmpty(np.getBrand(), ""));
            params.put("sdk", ParseUtils.firstNotEmpty(np.getOsVersion(), ""));
            params.put("isp", ParseUtils.firstNotEmpty(np.getImsi(), ""));
        } else {
            params.put("ui", AccountHelper.getUserId());
            // A VIP account is sent as "vip" and every other account as "pre_vip".
            params.put("utype", AccountManagerHolder.getAccountManager().isVip() ? "vip" : "pre_vip");
            params.put("netenv", NetworkUtils.getNetworkType(MelneTroApplication.getAppContext()));
        }
    }
}
