/*
 * Holds the default selected price id for each payment mode, with one field for Alipay and one for
 * WeChat. It also has a business key that can be set but has no getter.
 */
package com.bravadex.tmreader.common.recharge.model;

/**
 * 充值默认金额，即各充值方式默认选中的充值金额id
 */
public class RechargeDefaults {

    private String alipayPriceId;
    private String weixinPriceId;
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String getAlipayPriceId() {
        return alipayPriceId;
    }

    public void setAlipayPriceId(String alipayPriceId) {
        this.alipayPriceId = alipayPriceId;
    }

    public String getWeixinPriceId() {
        return weixinPriceId;
    }

    public void setWeixinPriceId(String weixinPriceId) {
        this.weixinPriceId = weixinPriceId;
    }
}
