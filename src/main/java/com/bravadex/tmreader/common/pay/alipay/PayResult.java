/*
 * Holds the Alipay status, memo and result strings and turns the status into the numeric codes
 * that AlipayPay.applyPayResult switches on.
 */
package com.bravadex.tmreader.common.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付后的返回结果，进行解析
 */
public class PayResult {

    // Alipay支付时，返回的status
    private String resultStatus;

    // 支付完成后返回的信息
    private String memo;

    // Alipay请求支付时的结果
    private String result;

    // 自定义的errcode，便于其他模块的使用
    private int mErrorCode;

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * The code is recomputed on every call: 9000 maps to 0, 8000 to 3, 6001 to 2, 4000 to -1, and
     * any other status, including null, to 1.
     */
    public int getErrorCode() {
        if (TextUtils.equals(resultStatus, "9000")) {
            // 支付成功
            mErrorCode = 0;
        } else if (TextUtils.equals(resultStatus, "8000")) {
            mErrorCode = 3;
        } else if (TextUtils.equals(resultStatus, "6001")) {
            // 用户取消
            mErrorCode = 2;
        } else if (TextUtils.equals(resultStatus, "4000")) {
            mErrorCode = -1;
        } else {
            mErrorCode = 1;
        }

        return mErrorCode;
    }


}
