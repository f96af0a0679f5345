/*
 * Lists the pay channels the factory can build a service for.
 */
package com.bravadex.tmreader.common.pay.core;

/**
 * 支付服务的一些常量
 *
 */
public class PayConstants {

    /**
     * 支付服务类型
     */
    public enum PayServiceType {
        ALIPAY,
        WXPAY
    }

}
