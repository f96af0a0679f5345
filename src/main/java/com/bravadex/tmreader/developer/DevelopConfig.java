/*
 * Holds the developer settings as one JSON object, loaded at construction from an app-private file
 * and written back by saveData. Each getter reads one key with its own default. Setters change the
 * in-memory object and set a dirty flag, so nothing reaches disk until saveData runs. applyConfig
 * pushes the current values into logging, request parameters, the API environment, the network
 * type and the reader SDK debug flags, so it must run again for changes to take effect.
 */
package com.bravadex.tmreader.developer;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.app.AppFlags;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.network.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DevelopConfig {

    /**
     * Created eagerly when the class loads, which reads the file on first use of the class; the
     * application context must already be available by then.
     */
    private static final DevelopConfig INSTANCE = new DevelopConfig();
    private static final String DIR_DEVELOP_DATA = "develop_config.json";

    public static DevelopConfig getInstance() {
        return INSTANCE;
    }

    private JSONObject configJson;
    /**
     * True once a setter changes the JSON after the last load, save or clear; saveData skips
     * writing while it is false.
     */
    private boolean dirty;

    private DevelopConfig() {
        String jsonString = FileIoUtils.readAppFile(MelneTroApplication.getAppContext(), DIR_DEVELOP_DATA);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                configJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty file or unparsable JSON leaves configJson null; falling back to an empty object
        // makes every getter return its default.
        if (configJson == null) {
            configJson = new JSONObject();
        }
    }

    ///////////////// public: APP ////////////////////

    public boolean isDebug() {
        return configJson.optBoolean("debug_switch", false);
    }

    void setDebug(boolean debug) {
        // Setters like this one return early when the value is unchanged, leaving dirty untouched.
        // The scalpel, AppEx, debug display, use-HTTP and read-SDK setters instead always write
        // and mark dirty.
        if (isDebug() == debug) {
            return;
        }
        try {
            configJson.put("debug_switch", debug);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogSwitch() {
        // Logging defaults to on when the key is absent.
        return configJson.optBoolean("log_switch", true);
    }

    void setLogSwitch(boolean enable) {
        if (isLogSwitch() == enable) {
            return;
        }
        try {
            configJson.put("log_switch", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isScalpelSwitch() {
        return configJson.optBoolean("scalpel_switch", false);
    }

    void setScalpelSwitch(boolean enable) {
        try {
            configJson.put("scalpel_switch", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isScalpelRunning() {
        return configJson.optBoolean("scalpel_ing", false);
    }

    void setScalpelRunning(boolean enable) {
        try {
            configJson.put("scalpel_ing", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isAppExSwitch() {
        return configJson.optBoolean("appex_switch", false);
    }

    void setAppExSwitch(boolean enable) {
        try {
            configJson.put("appex_switch", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isDebugDisplay() {
        return configJson.optBoolean("debug_display", false);
    }

    void setDebugDisplay(boolean enable) {
        try {
            configJson.put("debug_display", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////// public: API ////////////////////

    public String getApiEnvironment() {
        // optString without a fallback yields an empty string for a missing key, and that is what
        // ApiHelper then receives.
        return configJson.optString("api_environment");
    }

    void setApiEnvironment(String env) {
        if (TextUtils.equals(getApiEnvironment(), env)) {
            return;
        }
        try {
            configJson.put("api_environment", env);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isHttpParamsEncrypt() {
        // Request parameter encryption defaults to on.
        return configJson.optBoolean("http_params_encrypt", true);
    }

    void setHttpParamsEncrypt(boolean enable) {
        if (isHttpParamsEncrypt() == enable) {
            return;
        }
        try {
            configJson.put("http_params_encrypt", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isUseHttp() {
        return configJson.optBoolean("use_http", false);
    }

    void setUseHttp(boolean useHttp) {
        try {
            configJson.put("use_http", useHttp);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////// public: read sdk debug info ////////////////////
    public boolean isDebugReadSdk() {
        return configJson.optBoolean("debug_read_sdk", false);
    }

    void setDebugReadSdk(boolean enable) {
        try {
            configJson.put("debug_read_sdk", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isWebContentsDebugging() {
        return configJson.optBoolean("web_contents_debugging", false);
    }

    void setWebContentsDebuggingEnabled(boolean enable) {
        if (isWebContentsDebugging() == enable) {
            return;
        }
        try {
            configJson.put("web_contents_debugging", enable);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNetType() {
        // With a null fallback and no stored value, applyConfig passes null to
        // NetworkUtils.setNetType.
        return configJson.optString("net_type", null);
    }

    void setNetType(String netType) {
        if (TextUtils.equals(getNetType(), netType)) {
            return;
        }
        try {
            configJson.put("net_type", netType);
            dirty = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void saveData() {
        if (!dirty) {
            return;
        }
        // The file is written only when dirty, and the flag is cleared after writing.
        FileIoUtils.writeAppFile(MelneTroApplication.getAppContext(),
                DIR_DEVELOP_DATA, configJson.toString());
        dirty = false;
    }

    void clearData() {
        // Deleting the file and resetting to an empty object makes every getter fall back to its
        // default. dirty is cleared because memory and disk now agree.
        FileIoUtils.deleteAppFile(MelneTroApplication.getAppContext(), DIR_DEVELOP_DATA);
        configJson = new JSONObject();
        dirty = false;
    }

    public void applyConfig() {
        // AppExInitializer checks the AppEx switch and debug mode itself, so this call does
        // nothing when either is off.
        AppExInitializer.init();
        if (INSTANCE.isLogSwitch()) {
            LogUtils.enableLog();
        } else {
            LogUtils.disableLog();
        }
        RequestParams.setEncryptEnabled(INSTANCE.isHttpParamsEncrypt());
        ApiHelper.getInstance().setEnvironment(INSTANCE.getApiEnvironment());

        NetworkUtils.setNetType(INSTANCE.getNetType());

        // Web contents debugging counts only on KitKat or later; on older versions the flag is set
        // to false.
        AppFlags.initialized = SdkVersions.isKitKatOrLater() && INSTANCE.isWebContentsDebugging();
        ApiHelper.httpsDisabled = INSTANCE.isUseHttp();
        SdkConfig.DEBUG = INSTANCE.isDebugReadSdk();
        // The reader view's debug flag mirrors the SDK flag set on the line above.
        ReadSdkBaseView.DEBUG = SdkConfig.DEBUG;
    }
}
