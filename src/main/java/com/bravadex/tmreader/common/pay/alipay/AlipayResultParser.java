/*
 * Turns an Alipay price id into an alipay PayResult for AlipayPay.applyPayResult, which passes an
 * empty string as the third argument.
 */
package com.bravadex.tmreader.common.pay.alipay;

import android.app.Activity;

import com.melnetro.android.AppConfig;

/**
 * Alipay支付结果的解析
 */
class AlipayResultParser {

    private static final boolean DEBUG = AppConfig.DEBUG;

    // 尚未实现，始终返回 null
    public PayResult parse(Activity activity, String fetchedAlipayPriceId, Object nbParams) {
        return null;
    }
}
