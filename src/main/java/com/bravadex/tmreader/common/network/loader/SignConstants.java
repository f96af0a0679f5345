/*
 * Looks up a signing key by numeric type from the runtime and, in debug builds, logs which type
 * was requested before returning the key unchanged.
 */
package com.bravadex.tmreader.common.network.loader;

import com.bravadex.android.utils.LogUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.AppRuntime;

/**
 * app key,私有签名key
 */
public final class SignConstants {

    public static String getSignKey(int type) {
        String signKey = AppRuntime.getSignKey(type);

        if (AppConfig.DEBUG) {
            LogUtils.info("SignConstants", "SignConstants#getSignKey(), index = " + type);
        }

        return signKey;
    }

}
