/*
 * Wraps the raw error code of a WeChat pay response and converts it to the app's own codes.
 */
package com.bravadex.tmreader.common.pay.weixin;

/**
 * 封装微信支付的结果，待完善
 *
 */
public class WXPayResult {
    private final int mErrorCode;
    private Object mTag;

    WXPayResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "WXPayResult " + " errorCode = { " + mErrorCode + " }";
    }

    /**
     * Maps 0 to 0, -1 to -1, -2 to 2 and anything else to 1; for example, -3 becomes 1.
     * WXPayService branches on these mapped values.
     */
    public int getErrorCode() {
        if (mErrorCode == 0) {
            return 0;
        } else if (mErrorCode == -1) {
            return -1;
        } else if (mErrorCode == -2) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }
}
