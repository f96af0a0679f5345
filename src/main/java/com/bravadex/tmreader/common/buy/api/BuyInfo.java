/*
 * Mutable holder of purchase parameters, filled in through setters. Of these fields only bookId
 * can be read back here; autoBuy starts true, and amount, source, pageStyle and fontScale stay
 * zero until they are set.
 */
package com.bravadex.tmreader.common.buy.api;

/**
 * 购买对象的详细信息
 */
public class BuyInfo {

    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 书籍购买的渠道
     */
    private String channel;

    /**
     * 购买来源
     */
    private int source;

    /**
     * 是否自动进行购买
     */
    private boolean autoBuy = true;

    /**
     * 购买数量
     */
    private int amount;

    /**
     * 阅读页面样式
     */
    private int pageStyle;

    /**
     * 字体缩放比
     */
    private float fontScale;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    /**
     * Nothing is range-checked here: a zero or negative scale is stored exactly as given.
     */
    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
