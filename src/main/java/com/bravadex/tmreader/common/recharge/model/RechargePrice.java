/*
 * Data holder for one recharge price option, with every field a string. The price id is what
 * RechargePriceActivity sends as the order id of a payment request. Prompt, description and badge
 * have setters only.
 */
package com.bravadex.tmreader.common.recharge.model;

/**
 * 充值价目
 */
public class RechargePrice {

    private String priceId;
    private String prompt;
    private String description;
    // 展示的金额
    private String amount;
    // 赠送的书币
    private String bonus;
    // 标签信息
    private String badge;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }
}
