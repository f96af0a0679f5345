/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * A push message: {"display_type": ..., "body": {"title", "text", "ticker", "custom"}}.
 */
public class UMessage {

    public String message_id;
    public String task_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            ticker = body.optString("ticker");
            custom = body.optString("custom");
        }
    }

    /**
     * The message as it arrived.
     */
    public JSONObject getRaw() {
        return raw;
    }
}
