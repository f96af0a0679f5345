/*
 * Stand-in for the Taobao device security SDK, which no registry serves: the device token. The stand-in has none: the token is empty.
 */
package com.taobao.dp;

import android.content.Context;

public class DeviceSecuritySDK {
    private static DeviceSecuritySDK instance;

    public static synchronized DeviceSecuritySDK getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSecuritySDK();
        }
        return instance;
    }

    public void initSync(String appKey, int env, Object listener) {
    }

    public String getSecurityToken() {
        return "";
    }
}
