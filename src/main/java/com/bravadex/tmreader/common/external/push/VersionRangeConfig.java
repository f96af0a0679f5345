/*
 * Parses one JSON config entry holding a type, minimum and maximum versions, an ignorable flag and
 * a data payload, and checks whether the running app version falls inside that range.
 */
package com.bravadex.tmreader.common.external.push;

import android.text.TextUtils;

import com.bravadex.android.utils.AppUtils;

import org.json.JSONObject;

/**
 * 控制显示功能的配置表
 */

public class VersionRangeConfig {

    private String type;
    private String minVersion;
    private String maxVersion;
    private boolean ignorable = true;
    private String data;

    public VersionRangeConfig(String data) {
        // If parsing fails, the strings stay null and ignorable stays true.
        try {
            JSONObject info = new JSONObject(data);
            type = info.optString("type");
            minVersion = info.optString("minVer");
            maxVersion = info.optString("maxVer");
            // ignorable becomes false only for the exact string "0"; a missing key gives
            // optString's empty string, so ignorable stays true.
            ignorable = !TextUtils.equals("0", info.optString("ignorable"));
            this.data = info.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public boolean isIgnorable() {
        return this.ignorable;
    }

    public String getData() {
        return data;
    }

    /**
     * 当前版本是否在控制库支持的版本范围内
     */
    public boolean isVersionSupported() {
        // An empty or null bound counts as no limit on that side; each non-empty bound is checked
        // with AppUtils.isNewerVersion, and that result is inverted for the upper bound.
        boolean notBelowMin = !(!TextUtils.isEmpty(minVersion) && AppUtils.isNewerVersion(minVersion));
        boolean notAboveMax = !(!TextUtils.isEmpty(maxVersion) && !AppUtils.isNewerVersion(maxVersion));
        return notBelowMin && notAboveMax;
    }
}
