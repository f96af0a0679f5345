/*
 * Static helpers that set up the WindVane SDK, register WindVaneApiPlugin under the bridge name
 * "callWindVane", and add or remove listeners on the SDK's event service. initWindVane fills the
 * app parameters with the channel id from AppSettings and the app version, calls WVAPI.setup(),
 * and then initializes the SDK with the application context.
 */
package com.bravadex.tmreader.common.browser;

import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventService;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.settings.AppSettings;

public class WindVaneManager {

    //WindVane 提供了事件广播机制，类似消息处理流程
    public static void addEventListener2(WVEventListener listener) {
        WVEventService.getInstance().addEventListener(listener);
    }

    public static void removeEventListener2(WVEventListener listener) {
        WVEventService.getInstance().removeEventListener(listener);
    }

    //注册H5调用Native的JavaScript插件
    public static void registerJsPlugin() {
        WVPluginManager.registerPlugin("callWindVane", WindVaneApiPlugin.class);
    }

    public static void unregisterJsPlugin() {
        // The name must match the one used in registerJsPlugin, or the plugin stays registered.
        WVPluginManager.unregisterPlugin("callWindVane");
    }

    public static void initWindVane() {
        // SDK logging is turned on whatever the app's debug flag is.
        WindVaneSDK.openLog(true);
        WindVaneSDK.setEnvMode(EnvEnum.ONLINE);
        WVAppParams mParams = new WVAppParams();
        mParams.appKey = "YOUR_APP_KEY";
        mParams.ttid = AppSettings.getTtid();
        mParams.appTag = "TMREADER";
        mParams.appVersion = AppUtils.getVersionName();
        mParams.ucsdkappkeySec = null;
        // Runs before WindVaneSDK.init, which comes next.
        WVAPI.setup();

        try {
            WindVaneSDK.init(MelneTroApplication.getAppContext(), mParams);
        } catch (Exception e) {
            // An init failure is printed and then ignored, so the app keeps running without a
            // working SDK.
            e.printStackTrace();
        }
    }
}
