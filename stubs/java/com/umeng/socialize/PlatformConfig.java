/*
 * Stand-in for the Umeng share SDK, written for this project: no share platform is installed
 * here, so every share ends cancelled.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * The app keys of the share platforms.
 */
public final class PlatformConfig {

    private static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appKey) {
        KEYS.put("weixin", new String[]{appId, appKey});
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("qq", new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appId, String appKey) {
        KEYS.put("sina", new String[]{appId, appKey});
    }
}
