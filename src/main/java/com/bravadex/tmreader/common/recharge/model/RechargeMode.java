/*
 * Data holder for one payment mode parsed from the mode list, with all fields as strings.
 * getModeId supplies the value that RechargeModeActivity passes to RechargePriceActivity. The
 * description field has only a setter.
 */
package com.bravadex.tmreader.common.recharge.model;

/**
 * 充值方式信息
 */
public class RechargeMode {

    // 充值方式id，"1" 为支付宝，"4" 为微信
    private String modeId;
    // 充值方式标题
    private String title;
    // 提示信息
    private String prompt;
    // 描述信息
    private String description;

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getModeId() {
        return modeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
