/*
 * Order record filled by Gson from the JSON keys bookId, bizOrderId, auctionId and tradeStatus.
 * Only tradeStatus can be changed after parsing.
 */
package com.bravadex.tmreader.common.buy.api;

import com.google.gson.annotations.SerializedName;

/**
 * 书籍购买的订单信息
 */
public class BuyOrderInfo {
    /**
     * 书籍ID
     */
    @SerializedName("bookId")
    private String bookId;
    /**
     * 订单编号
     */
    @SerializedName("bizOrderId")
    private String bizOrderId;

    /**
     * 宝贝ID
     */
    @SerializedName("auctionId")
    private String auctionId;

    /**
     * 最新交易状态信息对应的整型编码
     */
    @SerializedName("tradeStatus")
    private int tradeStatus;

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    /**
     * Counts as paid only when the code is exactly 2; any other code, including 0 when the key is
     * absent, reads as unpaid.
     */
    public boolean isPaid(){
        return tradeStatus == 2;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBizOrderId() {
        return bizOrderId;
    }

    public String getAuctionId() {
        return auctionId;
    }
}
