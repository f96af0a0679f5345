/*
 * Receives the outcome of a payment as a PayResult.
 */
package com.bravadex.tmreader.common.pay.manager;

/**
 * 支付回调的监听接口
 *
 */
public interface PayCallback {
    void onResult(PayResult result);
}
