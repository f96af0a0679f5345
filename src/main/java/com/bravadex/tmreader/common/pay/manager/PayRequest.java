/*
 * Carries the order id, product id and user id a pay service needs. The pay manager also keys its
 * cached recharge defaults by the user id and order id.
 */
package com.bravadex.tmreader.common.pay.manager;

/**
 * 调用支付所依赖的请求参数
 *
 */
public class PayRequest {

    private String orderId;
    private String productId;

    private String mUid;

    /**
     * Defaults to true and has no setter here, so it stays true and the WeChat service shows the
     * loading dialog while the order is fetched.
     */
    private boolean showLoading = true;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

}
