/*
 * Pushes timeout and app key settings into the shared SDKConfig; a blank app key is ignored and
 * not stored.
 */
package mtopsdk.mtop.setting;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.config.SDKConfig;

public final class ApiConfigHelper {

    private static SDKConfig globalConfig = SDKConfig.getInstance();

    public static void setTimeouts(int connectionTimeout, int socketTimeout) {
        globalConfig.setConnectTimeout(connectionTimeout);
        globalConfig.setReadTimeout(socketTimeout);
    }

    public static void setAppKey(String appKey) {
        if (StringUtils.isNotBlank(appKey))
            SDKConfig.getInstance().setAppKey(appKey);
    }
}
