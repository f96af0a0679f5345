/*
 * Adds payment state to BaseBookInfo: pay mode, price, paid flag, distribution type, auto-buy and
 * a decrypt key, with checks built from them. Every numeric field starts at -2, so isPayable,
 * isPayModeSupported and isPaid all return false until the relevant setters run. toString prints
 * these fields first, then the base class text.
 */
package com.melnetro.android.bookinfo;

/**
 * 图书付款基础信息类
 */
public class PayBookInfo extends BaseBookInfo implements Cloneable {

    private int payMode = -2;
    private float price = -2;
    private int paid = -2; // 是否已经付款
    private int disType = -2; // 出品方式
    private int autoBuy = -2; // 是否自动购买
    private String pubDecryptKey = ""; // 解密key

    /**
     * True only for payMode 2 with a disType other than 11; for example payMode 2 with the default
     * disType -2 is payable, while disType 11 is not.
     */
    public boolean isPayable() {
        return getPayMode() == 2 && getDisType() != 11;
    }

    /**
     * Accepts payMode 0 or 2; anything else, including the -2 default, gives false.
     */
    public boolean isPayModeSupported() {
        return getPayMode() == 2 || getPayMode() == 0;
    }

    public boolean isPaidBook() {
        return isPaid();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PayBookInfo{");
        sb.append("payMode=").append(getPayMode());
        sb.append(", price=").append(getPrice());
        sb.append(", paid=").append(getPaid());
        sb.append(", free=").append(isFree());
        sb.append(", disType=").append(getDisType());
        sb.append(", autoBuy=").append(getAutoBuy());
        sb.append(", pubDecryptKey=").append(getPubDecryptKey());
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }


    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getDisType() {
        return disType;
    }

    public void setDisType(int disType) {
        this.disType = disType;
    }

    public int getAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(int autoBuy) {
        this.autoBuy = autoBuy;
    }

    public String getPubDecryptKey() {
        return pubDecryptKey;
    }

    public void setPubDecryptKey(String pubDecryptKey) {
        this.pubDecryptKey = pubDecryptKey;
    }

    /**
     * Only a paid value of exactly 1 counts; 0, -2 or any other number is unpaid.
     */
    public boolean isPaid() {
        return paid == 1;
    }

    /** 1 marks the book as bought; the same field as {@link #setPaid(int)}. */
    public void setPayStatus(int paid) {
        setPaid(paid);
    }

}
