/*
 * Lists the two payment services, Alipay and WeChat Pay, as enum values.
 */
package com.bravadex.android.service.pay;

public class PayConstants {
    public enum PayServiceType {
        ALIPAY, // 支付宝
        WXPAY   // 微信支付
    }
}
