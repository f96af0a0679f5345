/*
 * Captures app identity once in init, namely platform, version name and code and two place ids,
 * and writes them along with a fixed software id and a fixed cksv string into a parameter map or
 * onto a URL. init must run first, or the string fields are null and the version code is 0. The
 * encrypt flag is accepted, but none of these values change with it.
 */
package com.bravadex.tmreader.common.network.params;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.common.settings.AppSettings;

import java.util.Map;

/**
 * app 版本参数信息
 */
public class AppParams {
    private String platform; // 平台：ios/and
    private int appVersionCode; // app 版本：1，2，3，4
    private String mAppVersion; // app 版本名字："1.3.0"
    private String placeId;
    private String firstPlaceId;

    public void init() {
        // The platform value is hard-coded, not detected.
        platform = "and";
        mAppVersion = AppUtils.getVersionName();
        appVersionCode = AppUtils.getVersionCode();
        // Both place ids are read once here, so a later change to the stored place id is not seen
        // until a new instance is initialised.
        firstPlaceId = VersionStore.getInstance().getFirstPlaceId();
        placeId = AppSettings.getPlaceId();
    }

    public String getPlatform() {
        return platform;
    }

    public String getFirstPlaceId() {
        return firstPlaceId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void putParams(Map<String, String> map, boolean encrypt) {
        if (map == null) {
            return;
        }
        // Null or empty values become "", so every key is always present; appVerCode goes through
        // String.valueOf, giving "0" before init.
        map.put("appVer", ParseUtils.firstNotEmpty(mAppVersion, ""));
        map.put("appVerCode", String.valueOf(appVersionCode));
        map.put("placeId", ParseUtils.firstNotEmpty(placeId, ""));
        map.put("firstPlaceId", ParseUtils.firstNotEmpty(firstPlaceId, ""));
        map.put("softId", ParseUtils.firstNotEmpty(getSoftId(), ""));
        map.put("platform", ParseUtils.firstNotEmpty(platform, ""));
        map.put("cksv", ParseUtils.firstNotEmpty("9A:EF:DA:46:E4:B9:93:63:BD:A3:60:CA:44:C9:75:B6", ""));
    }

    public String addParams(String url, boolean enctypt) {
        // Unlike putParams, raw values are passed to UrlUtils.addParam, so how a null is handled
        // is left to that helper.
        url = UrlUtils.addParam(url, "appVer", mAppVersion);
        url = UrlUtils.addParam(url, "appVerCode", String.valueOf(appVersionCode));
        url = UrlUtils.addParam(url, "placeId", placeId);
        url = UrlUtils.addParam(url, "firstPlaceId", firstPlaceId);
        url = UrlUtils.addParam(url, "softId", getSoftId());
        url = UrlUtils.addParam(url, "platform", platform);
        url = UrlUtils.addParam(url, "cksv", "9A:EF:DA:46:E4:B9:93:63:BD:A3:60:CA:44:C9:75:B6");
        return url;
    }

    public String getSoftId() {
        // Constant software id, also appended to the user agent through NetworkParams.
        return "2036";
    }
}
