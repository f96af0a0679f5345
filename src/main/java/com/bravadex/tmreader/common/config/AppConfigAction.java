/*
 * Handles the server action named "config" by writing every key of its JSON content into the
 * shared BookMarkLimitConfig preferences. It names its own update-time key so that its timestamp
 * is kept apart from the dynamic-config action's.
 */
package com.bravadex.tmreader.common.config;

import com.bravadex.tmreader.business.main.action.TimestampAction;

import org.json.JSONObject;

/**
 * 处理 config 动作，保存下发的 APP 配置
 */
public class AppConfigAction extends TimestampAction {
    @Override
    protected void onTimestampAction(final String id, final JSONObject content) {
        // A null payload is ignored and stored settings stay unchanged.
        if (content == null) {
            return;
        }
        BookMarkLimitConfig.getInstance().saveConfig(content);
    }

    @Override
    protected String getUpdateTimeKey() {
        return "key_app_config_updatetime";
    }

    @Override
    public String getAction() {
        return "config";
    }
}
