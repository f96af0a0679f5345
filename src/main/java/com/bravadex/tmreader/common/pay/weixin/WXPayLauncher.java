/*
 * Turns a JSON payment string into a WeChat SDK PayReq and sends it through an API instance from
 * WeChatUtils.
 */
package com.bravadex.tmreader.common.pay.weixin;

import android.content.Context;
import android.util.Log;

import com.bravadex.tmreader.common.wechat.WeChatUtils;
import com.melnetro.android.AppConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

public class WXPayLauncher {

    private Object mTag;

    private static final boolean DEBUG = AppConfig.DEBUG;

    public void sendPayRequest(Context context, String payInfo, Object tag) {
        mTag = tag;
        IWXAPI api = WeChatUtils.createWxApi();
        PayReq req = new PayReq();
        try {
            // Each field is read with optString, so a missing key becomes an empty string rather
            // than an error, and only malformed JSON throws.
            JSONObject jsonarray = new JSONObject(payInfo);
            req.appId = jsonarray.optString("appId");
            req.partnerId = jsonarray.optString("partnerId");
            req.prepayId = jsonarray.optString("prepayId");
            req.packageValue = jsonarray.optString("package");
            req.nonceStr = jsonarray.optString("nonceStr");
            req.timeStamp = jsonarray.optString("timestamp");
            req.sign = jsonarray.optString("sign");
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("WXPayService", "WXPayService.doPay(), failed, e = " + e);
            }
            e.printStackTrace();
        }
        api.sendReq(req);
    }
}
