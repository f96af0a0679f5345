/*
 * Parsed payment-mode list: the modes themselves, several lists of text, a default mode id and a
 * business key. Every list starts empty rather than null, so the getters do not return null and
 * hasModes works on a fresh instance. The add methods append in call order and do not check for
 * duplicates or nulls. The getters return the live lists, so a caller that changes them changes
 * this object.
 */
package com.bravadex.tmreader.common.recharge.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值方式列表
 */
public class RechargeModes {

    // 支付方式
    private List<RechargeMode> modes = new ArrayList<RechargeMode>();
    // 提示说明
    private List<String> notes = new ArrayList<String>();
    // 附加信息
    private List<String> extras = new ArrayList<String>();
    // 标签信息
    private List<String> tags = new ArrayList<String>();
    // 标签
    private List<String> labels = new ArrayList<String>();
    // 默认的支付方式id
    private String defaultModeId;
    // 业务标识
    private String key;

    public List<String> getNotes() {
        return notes;
    }

    public List<RechargeMode> getModes() {
        return modes;
    }

    public String getDefaultModeId() {
        return defaultModeId;
    }

    public void setDefaultModeId(String defaultModeId) {
        this.defaultModeId = defaultModeId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addMode(RechargeMode mode) {
        modes.add(mode);
    }

    public void addNote(String note) {
        notes.add(note);
    }

    public void addExtra(String extra) {
        extras.add(extra);
    }

    /**
     * This becomes true once addMode has been called at least once; notes or extras alone do not
     * count.
     */
    public boolean hasModes() {
        return !modes.isEmpty();
    }

}
