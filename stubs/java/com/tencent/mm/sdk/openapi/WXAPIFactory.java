/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this project: WeChat is not
 * installed here, so no request reaches it, pay and auth never succeed, and no response arrives.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi();
    }

    /**
     * WeChat is not installed: nothing is sent and no intent comes from it.
     */
    private static final class NotInstalledApi implements IWXAPI {

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public void detach() {
            // Nothing is held.
        }
    }
}
