package com.bravadex.tmreader.common.buy.api;

/**
 * 购买监听器
 */
public interface BuyListener {

    /**
     * 购买完成
     */
    void onBuySuccess();

    /**
     * 购买失败
     */
    void onBuyFailure();

    /**
     * 最新订单的订单信息
     *
     * @param order 订单信息
     */
    void onOrderResult(BuyOrderInfo order);

}
