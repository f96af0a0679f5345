package com.bravadex.tmreader.common.recharge.core;

/**
 * Recharge end callback
 *
 */
public interface RechargeCallback {

    /**
     * Called when the recharge ends
     */
    void onResult(RechargeResult result);
}
