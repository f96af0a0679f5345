/*
 * A plain mutable bean that carries a payment's outcome. Whoever finishes the payment sets the
 * code and messages, and callers read them back through the getters.
 */
package com.bravadex.tmreader.common.pay.manager;

/**
 * The outcome of a payment: code 0 paid, 2 cancelled, 4 refused by the server for the session,
 * anything else failed.
 */
public class PayResult {
    /**
     * Zero until set, because an int field defaults to 0, and the class comment reads 0 as paid. A
     * result whose code was never set therefore reads as paid.
     */
    private int errorCode;
    private String errorMsg;
    private String priceId;
    private String wxErrorMsg;
    private String weixinPriceId;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getWxErrorMsg() {
        return wxErrorMsg;
    }

    public void setWxErrorMsg(String wxErrorMsg) {
        this.wxErrorMsg = wxErrorMsg;
    }

    public void setWeixinPriceId(String weixinPriceId) {
        this.weixinPriceId = weixinPriceId;
    }
}
