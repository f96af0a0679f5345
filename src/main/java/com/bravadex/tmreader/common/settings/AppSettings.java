package com.bravadex.tmreader.common.settings;

import com.bravadex.android.utils.AppUtils;
import com.melnetro.android.AppConfig;

/**
 * Settings fixed by the build: release flag, channel (place id), ttid and API environment.
 */
public class AppSettings {
    /** The build's channel id. */
    private static final String PLACE_ID = "0";
    private static final String DEFAULT_API_ENVIRONMENT = "Online";

    public static boolean isRelease() {
        return !AppConfig.DEBUG;
    }

    public static String getPlaceId() {
        return PLACE_ID;
    }

    public static String getTtid() {
        return PLACE_ID + "@tmreader_android_" + AppUtils.getVersionName();
    }

    public static String getDefaultApiEnvironment() {
        return DEFAULT_API_ENVIRONMENT;
    }

    /** The environment the build starts in; the developer page switches ApiHelper itself. */
    public static String getApiEnvironment() {
        return DEFAULT_API_ENVIRONMENT;
    }
}
