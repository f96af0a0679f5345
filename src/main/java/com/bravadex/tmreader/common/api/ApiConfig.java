/*
 * Holds one parsed server API config: domain lists keyed by name, web page URLs keyed by name, and
 * two domain sets. Instances come only from fromJson, which never throws. An empty environment
 * name or empty JSON gives a config whose fields are all null. If parsing fails partway, the
 * fields parsed before the failure are kept and the rest stay null.
 */
package com.bravadex.tmreader.common.api;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.utils.ApiConfigParser;
import com.melnetro.android.AppConfig;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiConfig {
    private String apiEnv;
    /**
     * api域名映射
     */
    private Map<String, JSONArray> apiDomains;
    /**
     * Web 页面 URL
     */
    private Map<String, String> webUrls;
    /**
     * 白名单域名列表
     */
    private Set<String> whiteDomains;
    /**
     * 内部域名列表
     */
    private Set<String> innerDomains;

    private ApiConfig() {
    }

    /**
     * Returns null for an empty map or empty name, and also when the name is absent, because
     * Map.get returns null.
     */
    JSONArray getApiDomainList(String domainName) {
        if (apiDomains == null || apiDomains.isEmpty() || TextUtils.isEmpty(domainName)) {
            return null;
        }
        return apiDomains.get(domainName);
    }

    /**
     * Returns "" only when the map or the name is empty; a name missing from a non-empty map gives
     * null.
     */
    String getWebUrl(String name) {
        if (webUrls == null || webUrls.isEmpty() || TextUtils.isEmpty(name)) {
            return "";
        }
        return webUrls.get(name);
    }

    /**
     * May be null when the JSON had no whiteDomains array or parsing failed before it.
     */
    Set<String> getWhiteDomains() {
        return whiteDomains;
    }

    Set<String> getInnerDomains() {
        return innerDomains;
    }

    static ApiConfig fromJson(String apiEnv, String json) {
        if (TextUtils.isEmpty(apiEnv) || TextUtils.isEmpty(json)) {
            return new ApiConfig();
        }

        Map<String, JSONArray> apiDomains = null;
        Map<String, String> webUrls = null;
        Set<String> whiteDomains = null;
        Set<String> innerDomains = null;

        try {
            JSONObject object = new JSONObject(json);
            // The opt methods return null for missing keys, and the parser results are stored as
            // they are.
            apiDomains = ApiConfigParser.parseJsonArrayMap(object.optJSONObject("apiDomains"));
            webUrls = ApiConfigParser.parseStringMap(object.optJSONObject("webUrl"));

            whiteDomains = ApiConfigParser.parseStringSet(object.optJSONArray("whiteDomains"));
            innerDomains = ApiConfigParser.parseStringSet(object.optJSONArray("innerDomains"));
        } catch (Throwable e) {
            e.printStackTrace();
            if (AppConfig.DEBUG) {
                LogUtils.debug("APIConfig", "APIConfig.fromJson: exception = " + Log.getStackTraceString(e));
            }
        }

        ApiConfig config = new ApiConfig();

        config.apiEnv = apiEnv;
        config.apiDomains = apiDomains;
        config.webUrls = webUrls;
        config.whiteDomains = whiteDomains;
        config.innerDomains = innerDomains;

        return config;
    }

    @Override
    public String toString() {
        return "APIConfig{" +
                "mApiEnv='" + apiEnv + '\'' +
                ", mApiDomains=" + apiDomains +
                ", mWebUrls=" + webUrls +
                ", mWhiteDomains=" + whiteDomains +
                ", mInnerDomains=" + innerDomains +
                '}';
    }
}
