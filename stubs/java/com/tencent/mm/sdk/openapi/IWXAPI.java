/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this project: WeChat is not
 * installed here, so no request reaches it, pay and auth never succeed, and no response arrives.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean registerApp(String appId);

    /**
     * @return false when the request did not reach WeChat
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands the request or answer an intent from WeChat carries to the handler.
     *
     * @return false when the intent carries none
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    void detach();
}
