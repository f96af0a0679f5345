/*
 * Parsed price list for one payment mode. It is built by appending prices, notes and extras, and
 * it carries a business key. The lists start empty and are never replaced, so hasPrices works on a
 * new instance and the getters hand out the live lists. Extras can be added but have no getter.
 */
package com.bravadex.tmreader.common.recharge.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值价目列表
 */
public class RechargePrices {

    /**
     * 元素列表
     */
    private List<RechargePrice> prices = new ArrayList<RechargePrice>();

    /**
     * 提示信息
     */
    private List<String> notes = new ArrayList<String>();
    /**
     * 附加信息
     */
    private List<String> extras = new ArrayList<String>();
    /**
     * 业务标识
     */
    private String key;

    public List<RechargePrice> getPrices() {
        return prices;
    }

    public List<String> getNotes() {
        return notes;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addPrice(RechargePrice price) {
        prices.add(price);
    }

    public void addNote(String note) {
        notes.add(note);
    }

    public void addExtra(String extra) {
        extras.add(extra);
    }

    /**
     * This stays false until addPrice has been called at least once; notes or extras alone do not
     * count.
     */
    public boolean hasPrices() {
        return !prices.isEmpty();
    }
}
