/*
 * Builds a WeChat API handle from the application context and registers it. It then reports WeChat
 * as ready only when the app is both installed and supports the API.
 */
package com.bravadex.android.service.weixin;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinUtils {

    /**
     * 检查微信是否可用
     */
    public static boolean isWeixinReady(Context context) {
        IWXAPI mWeixinApi = createWxApi(context);
        // A fresh handle is created and registered on every call.
        boolean ready = mWeixinApi.isWXAppInstalled() && mWeixinApi.isWXAppSupportAPI();
        return ready;
    }

    public static IWXAPI createWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "", true);
        api.registerApp("");
        return api;
    }
}
