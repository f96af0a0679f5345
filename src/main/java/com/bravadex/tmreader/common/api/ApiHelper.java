/*
 * Builds request URLs, web addresses and host sets for the current environment by putting a
 * server-supplied config in front of per-environment defaults read from config/apiDomains.json.
 * The constructor sets the environment first, then loads the defaults, then parses the cached
 * server response for that environment. Each lookup tries serverConfig first and falls back to the
 * defaults map entry for the current environment. Switching environment overwrites the cached
 * server data with an empty JSON object and resets the sync time. Whether URLs use https depends
 * on a static flag and a remote config key.
 */
package com.bravadex.tmreader.common.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.settings.AppSettings;
import com.melnetro.android.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description 接口地址 Helper
 */
public class ApiHelper {
    /**
     * Replaced on every saveServerData and at construction; every reader checks it for null before
     * use.
     */
    private ApiConfig serverConfig; // 服务器返回的各配置项
    /**
     * Keyed by the top-level keys of the asset JSON, and filled once in the constructor.
     */
    private final Map<String, ApiConfig> defaultConfigMap = new HashMap<>();  // 本地存放的默认配置项
    private String environment;
    /**
     * True only for Online and Demo, and recomputed on every accepted setEnvironment; it decides
     * whether server host sets may be used at all.
     */
    private boolean isPublicEnv;

    /**
     * Volatile so the double-checked lock below cannot publish a half-built instance to another
     * thread.
     */
    private static volatile ApiHelper instance;

    public static ApiHelper getInstance() {
        // The first check skips the lock once an instance exists; the second stops two threads
        // that both saw null from building two instances.
        if (instance == null) {
            synchronized (ApiHelper.class) {
                if (instance == null) {
                    instance = new ApiHelper();
                }
            }
        }
        return instance;
    }

    private ApiHelper() {
        // Order matters: loadServerData passes environment to ApiConfig.fromJson, so the
        // environment must be set before it runs.
        initEnvironment();
        loadDefaultConfig();
        loadServerData();
    }

    /**
     * 初始化环境标识
     */
    private void initEnvironment() {
        // A missing or empty stored setting falls back to Online; environment is still null here,
        // so any non-empty value is accepted.
        String env = ParseUtils.firstNotEmpty(AppSettings.getApiEnvironment(), "Online");
        setEnvironment(env);
    }

    /**
     * 从服务器加载完配置之后，调用此方法保存数据
     *
     * @param response 服务器返回的数据
     */
    void saveServerData(String response) {
        // An empty response is ignored, keeping both the cached file and the current serverConfig.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        // The raw text is written before parsing, so the next start reparses exactly what was
        // saved.
        FileIoUtils.writeAppFile(MelneTroApplication.getAppContext(), "api_config_data.json", response);
        serverConfig = ApiConfig.fromJson(environment, response);
        if (AppConfig.DEBUG) {
            LogUtils.debug("APIHelper", "APIHelper.saveServerData: mApiConfig = " + serverConfig);
        }
    }

    /**
     * 初始化时从缓存中读取服务器返回过来的各配置项
     */
    private void loadServerData() {
        String server_api_config_data = FileIoUtils.readAppFile(MelneTroApplication.getAppContext(), "api_config_data.json");
        serverConfig = ApiConfig.fromJson(environment, server_api_config_data);

        if (AppConfig.DEBUG) {
            LogUtils.debug("APIHelper", "APIHelper.loadServerData: mApiConfig = " + serverConfig);
        }
    }

    /**
     * 从本地assets中加载默认接口配置
     */
    private void loadDefaultConfig() {
        Context context = MelneTroApplication.getAppContext();
        // 读取assets文件中缓存的配置文件
        String defaultConfigJson = CommonUtils.readAssetAsString(context, "config/apiDomains.json");
        if (TextUtils.isEmpty(defaultConfigJson)) {
            if (AppConfig.DEBUG) {
                LogUtils.debug("APIHelper", "APIHelper.loadDefault: empty");
            }
            return;
        }

        try {
            // Each top-level key is an environment name; optString turns its value into JSON text,
            // which fromJson then parses on its own.
            JSONObject envConfigObject = new JSONObject(defaultConfigJson);
            Iterator<String> iterator = envConfigObject.keys();
            String env;
            String data;
            ApiConfig apiConfig;
            while (iterator.hasNext()) {
                env = iterator.next();
                data = envConfigObject.optString(env);
                // An environment with an empty value gets no entry, so lookups in that environment
                // find no defaults.
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                apiConfig = ApiConfig.fromJson(env, data);
                defaultConfigMap.put(env, apiConfig);
            }
            if (AppConfig.DEBUG) {
                LogUtils.debug("APIHelper", "APIHelper.loadDefault: mDefaultApiConfigMap = " + defaultConfigMap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (AppConfig.DEBUG) {
                LogUtils.debug("APIHelper", "APIHelper.loadDefault: exception = " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 切换环境
     *
     * @param env 环境标识
     * @return true， 是否切换成功；false，环境标识为空或与当前值等同，不处理
     */
    public boolean setEnvironment(String env) {
        boolean success = false;
        // Empty input or the current value returns false, so switchEnvironment leaves server data
        // alone when nothing changes.
        if (!TextUtils.isEmpty(env) && !TextUtils.equals(this.environment, env)) {
            switch (env) {
                case "DemoYun":  // 云测试环境
                case "Beta":
                case "Demo":  // test环境
                case "Online":
                case "Env1":
                case "Env2":
                case "Env3":
                case "Env4":
                case "Env5":
                case "Env6":
                    this.environment = env;
                    break;
                default:
                    // Unknown names fall back to Online; for example, "Staging" while on Demo sets
                    // Online, and "Staging" while already on Online still returns true because the
                    // check above compares the raw input.
                    this.environment = "Online";
                    break;
            }
            // 是否为线上或Demo环境
            isPublicEnv = "Online".equals(this.environment) || "Demo".equals(this.environment);
            success = true;
        }
        return success;
    }

    /**
     * 切换环境，将导致服务器返回的数据重置为空
     */
    public void switchEnvironment(String env) {
        if (setEnvironment(env)) {
            // "{}" is not empty, so it is written to the cache file and parsed, replacing the old
            // server config.
            saveServerData(new JSONObject().toString());
            ApiConfigSync.resetUpdateTime();
        }
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * 获取指定类型的url
     *
     * @param apiType     接口类型
     * @param localPathId 路由值
     * @return 返回完整请求路径
     */
    public String getUrl(String apiType, String localPathId) {
        // Server-supplied hosts are allowed here; buildUrl with doubts set to true uses only the
        // defaults.
        return buildUrl(apiType, localPathId, false);
    }

    /**
     * 构建完整请求路径
     *
     * @param apiType     接口类型
     * @param localPathId 路由值
     * @param doubts      为true时不使用服务器返回的配置，只使用本地默认配置
     * @return 新的字符串
     */
    public String buildUrl(String apiType, String localPathId, boolean doubts) {
        // No separator is added, so localPathId must carry its own leading slash; if no host is
        // found, the result is just the scheme followed by the path.
        return (isHttpsEnabled() ? "https://" : "http://") + getHost(apiType, doubts) + localPathId;
    }

    /**
     * 获取域名
     *
     * @param apiType 接口类型
     * @param doubts  为true时不使用服务器返回的配置，只使用本地默认配置
     * @return 域名
     */
    private String getHost(String apiType, boolean doubts) {
        // Only the first domain of a list is ever used.
        JSONArray jsonArray = null;
        if (!doubts) {
            if (serverConfig != null) {
                jsonArray = serverConfig.getApiDomainList(apiType);
            }
        }

        // An empty server list is treated like a missing one and falls through to the defaults.
        if (jsonArray != null && jsonArray.length() > 0) {
            return jsonArray.optString(0, "");
        }

        ApiConfig defaultApiConfig;
        defaultApiConfig = defaultConfigMap.get(environment);
        if (defaultApiConfig != null) {
            jsonArray = defaultApiConfig.getApiDomainList(apiType);
        }
        // With no default entry for the environment, this returns "", because the leftover server
        // array can only be null or empty.
        return jsonArray != null ? jsonArray.optString(0, "") : "";
    }

    /**
     * 获取Url
     *
     * @param apiType 接口类型
     * @return Url
     */
    public String getApiValue(String apiType) {
        String webUrl = null;
        if (serverConfig != null) {
            webUrl = serverConfig.getWebUrl(apiType);
            // A server value that fails UrlUtils.isWebUrl is dropped; the default value below is
            // not checked and may be null.
            if (!UrlUtils.isWebUrl(webUrl)) {
                webUrl = null;
            }
        }

        if (TextUtils.isEmpty(webUrl)) {
            ApiConfig defaultApiConfig = defaultConfigMap.get(environment);
            if (defaultApiConfig != null) {
                webUrl = defaultApiConfig.getWebUrl(apiType);
            }
        }
        return webUrl;
    }

    /**
     * 获取 主域名列表
     *
     * @return 主域名列表
     */
    public Set<String> getPrimaryHosts() {
        Set<String> primaryHosts = null;

        // Outside Online and Demo, server white domains are ignored and only the defaults for the
        // environment are used.
        if (isPublicEnv && serverConfig != null) {
            primaryHosts = serverConfig.getWhiteDomains();
        }

        // An empty set counts as missing; the result is null if the environment has no default
        // entry.
        if (primaryHosts == null || primaryHosts.isEmpty()) {
            ApiConfig defaultApiConfig = defaultConfigMap.get(environment);
            if (defaultApiConfig != null) {
                primaryHosts = defaultApiConfig.getWhiteDomains();
            }
        }

        return primaryHosts;
    }

    /**
     * 获取 备域名列表
     *
     * @return 备域名列表
     */
    public Set<String> getBackupHosts() {
        Set<String> backupHosts = null;
        // Same rule as getPrimaryHosts: server inner domains are used only in a public environment
        // and only when non-empty.
        if (isPublicEnv && serverConfig != null) {
            backupHosts = serverConfig.getInnerDomains();
        }
        if (backupHosts == null || backupHosts.isEmpty()) {
            ApiConfig defaultApiConfig = defaultConfigMap.get(environment);
            if (defaultApiConfig != null) {
                backupHosts = defaultApiConfig.getInnerDomains();
            }
        }
        return backupHosts;
    }

    /**
     * 未启用HTTPS时，将https地址转为http地址
     *
     * @param value 原始url
     * @return 指定协议的url
     */
    public static String toHttp(String value) {
        if (!isHttpsEnabled()) {
            if (value.startsWith("https://")) {
                value = "http://" + value.substring("https://".length());
            }
        }
        return value;
    }

    /**
     * When set, it forces isHttpsEnabled to false, whatever the config says.
     */
    public static boolean httpsDisabled;

    public static boolean isHttpsEnabled() {
        if (httpsDisabled) {
            return false;
        }
        // The default is "1", so https stays on unless the config stores a different value.
        String switchHttp = BookMarkLimitConfig.getInstance().
                getString("config_key_switchHttps", "1");
        return TextUtils.equals(switchHttp, "1");
    }
}
