/*
 * Builds WeChat SDK handles. createWxApi makes a new IWXAPI on the application context and
 * registers the app ID on every call. isWeChatAvailable uses a fresh handle and requires both an
 * installed WeChat app and API support.
 */
package com.bravadex.tmreader.common.wechat;

import android.content.Context;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatUtils {

    /**
     * 检查微信SDK是否可用
     *
     * @param context Context
     * @return true表示可用，false表示不可用
     */
    public static boolean isWeChatAvailable(Context context) {
        IWXAPI iwxapi = createWxApi();
        return iwxapi.isWXAppInstalled() && iwxapi.isWXAppSupportAPI();
    }

    /**
     * 获取实例化的微信SDK对象
     *
     * @return IWXAPI
     */
    public static IWXAPI createWxApi() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(MelneTroApplication.getAppContext(),
                "YOUR_WECHAT_APP_ID",
                true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        return iwxapi;
    }
}
