/*
 * Handles the server action named "dynconfig" and stores its JSON keys in the same prefixed
 * BookMarkLimitConfig entries as the config action. A key sent by both actions keeps whichever
 * value was saved last.
 */
package com.bravadex.tmreader.common.config;

import com.bravadex.tmreader.business.main.action.TimestampAction;

import org.json.JSONObject;

/**
 * 处理 dynconfig 动作，保存下发的动态配置
 */
public class DynamicConfigAction extends TimestampAction {
    @Override
    protected void onTimestampAction(final String id, final JSONObject content) {
        // A null payload changes nothing that is stored.
        if (content == null) {
            return;
        }
        BookMarkLimitConfig.getInstance().saveConfig(content);
    }

    @Override
    protected String getUpdateTimeKey() {
        return "key_app_dynamic_config_updatetime";
    }

    @Override
    public String getAction() {
        return "dynconfig";
    }
}
