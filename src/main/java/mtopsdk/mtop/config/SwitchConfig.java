/*
 * Answers feature-switch queries from one shared configuration. Most flags are on only when both
 * the local and the remote config enable them, while cache, gzip threshold and lock interval come
 * from the remote config alone. Security checks look up a fixed set of lowercased api keys, and
 * per-api lock intervals are stored as strings and parsed on each lookup. All state is static, so
 * every caller of getInstance shares it.
 */
package mtopsdk.mtop.config;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.common.config.ConfigService;
import mtopsdk.common.util.LocalConfig;
import mtopsdk.common.util.RemoteConfig;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * MtopSDK功能开关协调配置类. 管理各个功能的开关
 */
public class SwitchConfig {

    private static final SwitchConfig           instance             = new SwitchConfig();

    private static final RemoteConfig remoteConfig = RemoteConfig.getInstance();
    private static final LocalConfig localConfig = LocalConfig.getInstance();
    private static ConfigService initializer = null;
    /**
     * Starts at 102400 bytes, but getGzipThreshold overwrites it before returning.
     */
    private static int                          gzipThreshold        = 1024 * 100;
    private static long                         apiLockInterval      = 10;

    private static              Set<String>                 securityApiKeys      = new HashSet<String>();         // mtop开启安全检查配置

    /**
     * Values are strings, parsed to long by getIndividualApiLockInterval on each lookup.
     */
    private static              Map<String, String>         individualApiLockIntervals = new ConcurrentHashMap<String, String>();


    static {
        // Keys are stored lowercased, and contains is case-sensitive, so isSecurityApi matches
        // only a lowercase apiKey.
        securityApiKeys.add("mtop.wlp.award.doAwardCustom$1.0".toLowerCase());
        securityApiKeys.add("mtop.taobao.aplatform.new.securySet$1.0".toLowerCase());
        // 游戏处理
        securityApiKeys.add("mtop.taobao.ferrari.game.solitaire$1.0".toLowerCase());
        securityApiKeys.add("mtop.taobao.ferrari.game.chest$1.0".toLowerCase());
    }

    private SwitchConfig() {
    }

    public static SwitchConfig getInstance() {
        return instance;
    }

    /**
     * init config.
     *
     * @param context android.content.Context
     */
    public void initConfig(Context context) {
        // Does nothing while no initializer is set.
        if (initializer != null) {
            initializer.initConfig(context);
        }
    }

    public boolean isSpdyEnabled() {
        // Disabling the feature in either the local or the remote config turns it off.
        return (localConfig.enableSpdy && remoteConfig.enableSpdy);
    }

    public boolean isSslEnabled() {
        return localConfig.enableSsl && remoteConfig.enableSsl;
    }

    public int getGzipThreshold() {
        // Each call first copies the current remote value into the static field, so that value is
        // what is returned.
        gzipThreshold = remoteConfig.gzipThresHold;
        return gzipThreshold;
    }

    public long getApiLockInterval() {
        apiLockInterval = remoteConfig.apiLockInterval;
        return apiLockInterval;
    }

    public boolean isUnitEnabled() {
        return localConfig.enableUnit && remoteConfig.enableUnit;
    }

    public boolean isCacheEnabled() {
        // Unlike the other flags, the local config is not consulted.
        return remoteConfig.enableCache;
    }

    public boolean isPropertyEnabled() {
        return (localConfig.enableProperty && remoteConfig.enableProperty);
    }

    public boolean isSecurityApi(String apiKey) {
        // True only with a non-blank key, a non-blank session id, an online or prepare environment
        // and a key in the set; every other case returns false.
        if (StringUtils.isNotBlank(apiKey) && StringUtils.isNotBlank(SDKConfig.getInstance().getSessionId())) {// 获取apiKey的安全属性
            int sdkEnvMode = SDKConfig.getInstance().getEnvMode().getEnvMode();
            if (EnvModeEnum.ONLINE.getEnvMode() == sdkEnvMode || EnvModeEnum.PREPARE.getEnvMode() == sdkEnvMode) {
                try {
                    if (securityApiKeys.contains(apiKey)) {
                        return true;
                    }
                } catch (Throwable e) {
                    TBSdkLog.e("mtopsdk.SwitchConfig", "[isSecurityAppKeyApi] decideSecurityApi error. apiKey=" + apiKey, e);
                }
            }
        }
        return false;
    }

    /**
     * 获取接口调用间隔时间，未配置或解析失败时返回0
     */
    public long getIndividualApiLockInterval(String apiKey) {
        if (StringUtils.isBlank(apiKey)) {
            return 0;
        }
        // A blank key has already returned 0 before this lookup.
        String interval = individualApiLockIntervals.get(apiKey);
        if (StringUtils.isBlank(interval)) {
            return 0;
        }
        // A value such as "10s" fails Long.parseLong, is logged, and leaves 0 as the result.
        long ii = 0;
        try {
            ii = Long.parseLong(interval);
        } catch (Exception e) {
            TBSdkLog.e("mtopsdk.SwitchConfig", "[getIndividualApiLockInterval]parse individual apiLock interval error." + "apiKey=" + apiKey + " ---" + e.toString());
        }
        return ii;
    }

}
