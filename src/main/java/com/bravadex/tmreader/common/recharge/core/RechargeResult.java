package com.bravadex.tmreader.common.recharge.core;

/**
 * The outcome of a recharge: 1 recharged, 0 cancelled, -1 failed.
 */
public class RechargeResult {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
