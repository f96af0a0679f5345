/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this project: WeChat is not
 * installed here, so no request reaches it, pay and auth never succeed, and no response arrives.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment request.
 */
public class PayReq extends BaseReq {

    /** Type of the payment messages. */
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }
}
