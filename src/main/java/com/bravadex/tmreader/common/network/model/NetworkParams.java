/*
 * Process-wide singleton that gathers app, device and session parameters and attaches them to
 * requests as a map, a JSON string or URL query parameters. Construction initialises device
 * params, then app params, once. Session values are read on every call, while most device and app
 * values are fixed at creation except the network type, which refreshNetEnv updates. The encrypt
 * flag selects encrypted device ids and session token over plain ones.
 */
package com.bravadex.tmreader.common.network.model;

import android.text.TextUtils;

import com.bravadex.tmreader.common.network.params.AppParams;
import com.bravadex.tmreader.common.network.params.DeviceParams;
import com.bravadex.tmreader.common.network.params.SessionParams;
import com.bravadex.tmreader.common.network.params.UserAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求中添加的参数类
 */
public class NetworkParams {
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static NetworkParams instance;
    private AppParams appParams;
    private DeviceParams deviceParams;
    private SessionParams sessionParams;

    private NetworkParams() {
        initParams();
    }

    public static NetworkParams getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from building two instances.
        if (instance == null) {
            synchronized (NetworkParams.class) {
                if (instance == null) {
                    instance = new NetworkParams();
                }
            }
        }
        return instance;
    }

    private void initParams() {
        deviceParams = new DeviceParams();
        deviceParams.init();
        appParams = new AppParams();
        appParams.init();
        // SessionParams needs no init because it fetches the session token each time it is asked.
        sessionParams = new SessionParams();
    }

    public Map<String, String> getParams(boolean encrypt) {
        // The three groups write disjoint keys into one HashMap, so a fresh map is built on each
        // call and reflects the current session token.
        Map<String, String> map = new HashMap<>();
        appParams.putParams(map, encrypt);
        deviceParams.putParams(map, encrypt);
        sessionParams.putParams(map, encrypt);
        return map;
    }

    /**
     * Copies the map entry by entry into a JSONObject, e.g. {"appVer":"1.3.0","tsid":"..."}; a put
     * that throws is printed and that key left out, and key order follows the JSON object, not
     * insertion.
     */
    public String getParamsJson(boolean encrypt) {
        Map<String, String> map = getParams(encrypt);
        JSONObject jsonObject = new JSONObject();

        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public String addParams(String url, boolean encrypt) {
        // A null or empty URL yields "" rather than a URL holding only parameters.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The URL comes back unchanged unless all three groups exist; otherwise app, device and
        // session keys are appended in that order.
        if (appParams != null && deviceParams != null && sessionParams != null) {
            url = appParams.addParams(url, encrypt);
            url = deviceParams.addParams(url, encrypt);
            url = sessionParams.addParams(url, encrypt);
        }
        return url;
    }

    public String getFirstPlaceId() {
        return appParams.getFirstPlaceId();
    }

    public String getPlaceId() {
        return appParams.getPlaceId();
    }

    public String getPlatform() {
        return appParams.getPlatform();
    }

    public String getAppVersion() {
        return appParams.getAppVersion();
    }

    /**
     * The user agent is not held here; UserAgent builds and caches it, and itself calls back into
     * this singleton for version, softId and placeId.
     */
    public String getUserAgent() {
        return UserAgent.getUserAgent();
    }

    public String getSoftId() {
        return appParams.getSoftId();
    }

    public String getCuid() {
        return deviceParams.getCuid();
    }

    public String getEncryptedCuid() {
        return deviceParams.getEncryptedCuid();
    }

    public String getNetEnv() {
        return deviceParams.getNetEnv();
    }

    public String getImei() {
        return deviceParams.getImei();
    }

    public String getEncryptedImei() {
        return deviceParams.getEncryptedImei();
    }

    public String getImsi() {
        return deviceParams.getImsi();
    }

    public String getOsVersion() {
        return deviceParams.getOsVersion();
    }

    public String getModel() {
        return deviceParams.getModel();
    }

    public String getManufacturer() {
        return deviceParams.getManufacturer();
    }

    public String getBrand() {
        return deviceParams.getBrand();
    }

    public String getWindowSize() {
        return deviceParams.getWindowSize();
    }

    /**
     * Only the network type can be refreshed; all other device fields keep their values from
     * construction.
     */
    public void refreshNetEnv() {
        deviceParams.refreshNetEnv();
    }
}
