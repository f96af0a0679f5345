/*
 * Holds process-wide SDK settings in static fields behind one eagerly created instance, so every
 * reference sees the same values: context, identifiers, environment, timeouts, retry count and API
 * unit. Setters return the instance so calls can be chained. Several identifier setters also
 * publish the value to XStateStore, and utdid and ttid also go to GlobalAppRuntimeInfo, which
 * keeps those stores in step with this class. Global properties are fetched lazily from
 * GlobalPropertyMgr using the stored context, so setContext should run before the first
 * getGlobalProperties call.
 */
package mtopsdk.mtop.config;

import android.content.Context;

import anet.channel.GlobalAppRuntimeInfo;

import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import anetwork.network.cache.a_2;
import mtopsdk.callback.CallbackHandler;
import mtopsdk.common.util.GlobalPropertyMgr;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.unit.ApiUnit;
import mtopsdk.xstate.XStateStore;

/**
 * SDK的全局配置类
 */
public class SDKConfig {


    /**
     * 读取数据的超时时间
     */
    private static int readTimeout;

    /**
     * Config的上下文
     */
    private static Context context;
    /**
     * 接口回调
     */
    private static CallbackHandler callback;
    /**
     * 重试次数
     */
    private static int retryTimes = 0;
    /**
     * SDK连接超时时间
     */
    private static int connectTimeout = 0;
    /**
     * APPKEY
     */
    private static String appKey;
    /**
     * SESSIONID
     */
    private static String sessionId;

    /**
     * DEVICEID
     */
    private static String deviceId;

    /**
     * UTDID
     */
    private static String utdid;

    /**
     * TTID
     */
    private static String ttid;

    /**
     * auth Code
     */
    private static String authCode;

    /**
     * Mtop的环境
     */
    private static EnvModeEnum envMode = EnvModeEnum.ONLINE;

    /**
     * 离线缓存目录名称
     */
    private static String cacheDirName = "apicache";

    /**
     * AppVersion
     */
    private static String appVersion;

    /**
     * Cached reference to GlobalPropertyMgr's shared table. It is filled on the first
     * getGlobalProperties call and never replaced afterwards.
     */
    private static Hashtable<String, String> properties;

    /**
     * 请求域名
     */
    private static String domain;

    private static String xOrangeQ;

    /**
     * 网络库的Cache
     */
    private static a_2 cache;

    /**
     * Volatile so a unit written under the lock on one thread is visible to getApiUnit on other
     * threads, which read it without locking.
     */
    private static volatile ApiUnit apiUnit;

    /**
     * Although this lock is an instance field, only one instance exists, so it serializes every
     * setApiUnit call.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Created during class initialization, so getInstance needs no synchronization and never
     * returns null.
     */
    private static final SDKConfig instance = new SDKConfig();

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return instance;
    }

    public Context getGlobalContext() {
        return context;
    }

    public SDKConfig setContext(Context context) {
        // A null argument is ignored and any earlier context is kept. The application context is
        // stored instead of the given one, so a static reference does not hold on to an activity.
        if (null != context) {
            SDKConfig.context = context.getApplicationContext();
        }
        return this;
    }

    public CallbackHandler getCallback() {
        return callback;
    }

    public SDKConfig setCallback(CallbackHandler callback) {
        SDKConfig.callback = callback;
        return this;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public SDKConfig setRetryTimes(int retryTimes) {
        SDKConfig.retryTimes = retryTimes;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public SDKConfig setConnectTimeout(int connectTimeout) {
        SDKConfig.connectTimeout = connectTimeout;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public SDKConfig setAppKey(String appKey) {
        SDKConfig.appKey = appKey;
        XStateStore.setValue("appKey", appKey);
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public SDKConfig setDeviceId(String deviceId) {
        SDKConfig.deviceId = deviceId;
        XStateStore.setValue("deviceId", deviceId);
        return this;
    }

    public String getUtdid() {
        return utdid;
    }

    public SDKConfig setUtdid(String utdid) {
        SDKConfig.utdid = utdid;
        XStateStore.setValue("utdid", utdid);
        // Also pushed to the network layer's runtime info. The log line below runs only when debug
        // logging is enabled, so the message string is not built otherwise.
        GlobalAppRuntimeInfo.setUtdid(utdid);
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.i("mtopsdk.SDKConfig", "[setGlobalUtdid] utdid=" + utdid);
        }
        return this;
    }

    public String getTtid() {
        return ttid;
    }

    public SDKConfig setTtid(String ttid) {
        SDKConfig.ttid = ttid;
        XStateStore.setValue("ttid", ttid);
        GlobalAppRuntimeInfo.setTtid(ttid);
        return this;
    }

    public String getAuthCode() {
        return authCode;
    }

    public EnvModeEnum getEnvMode() {
        return envMode;
    }

    public SDKConfig setEnvMode(EnvModeEnum envMode) {
        // A null mode is ignored, so the environment stays at ONLINE or at its last set value.
        if (null != envMode) {
            SDKConfig.envMode = envMode;
        }
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Hashtable<String, String> getGlobalProperties() {
        // This check is not synchronized, but concurrent first calls still receive the same static
        // table. If the context is still null here, the empty table is cached and this method
        // never retries the load. A later getInstance call with a context from elsewhere would
        // still fill that same table in place.
        if (properties == null)
            properties = GlobalPropertyMgr.getInstance(context).getProperties();
        return properties;
    }


    public String getDomain() {
        return domain;
    }

    public String getXOrangeQ() {
        return xOrangeQ;
    }

    public SDKConfig setXOrangeQ(String xOrangeQ) {
        SDKConfig.xOrangeQ = xOrangeQ;
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.d("mtopsdk.SDKConfig", "[setGlobalXOrangeQ] xOrangeQ=" + xOrangeQ);
        }
        return this;
    }

    public ApiUnit getApiUnit() {
        return apiUnit;
    }

    public SDKConfig setApiUnit(ApiUnit apiUnit) {
        // Null is ignored and the previous unit is kept.
        if (apiUnit != null) {
            lock.lock();
            try {
                SDKConfig.apiUnit = apiUnit;
                if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                    TBSdkLog.d("mtopsdk.SDKConfig", "[setGlobalApiUnit] set apiUnit succeed,apiUnit=" + apiUnit.toString());
                }
            } catch (Exception e) {
                TBSdkLog.e("mtopsdk.SDKConfig", "[setGlobalApiUnit] set apiUnit error ---" + e.toString());
            } finally {
                // Released in finally so a failure cannot leave the lock held and block later
                // setApiUnit calls.
                lock.unlock();
            }
        }
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public SDKConfig setReadTimeout(int readTimeout) {
        SDKConfig.readTimeout = readTimeout;
        return this;
    }

    public a_2 getCache() {
        return cache;
    }

}
