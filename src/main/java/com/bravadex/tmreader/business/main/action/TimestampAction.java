/*
 * Base for handlers that sync by last update time. The request carries the stored time under the
 * handler's action name, and each reply stores the returned time before the subclass handles the
 * data. Subclasses supply only the preference key and the data handling.
 */
package com.bravadex.tmreader.business.main.action;

import android.content.Context;

import com.bravadex.android.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 包含更新时间戳的动作
 */
public abstract class TimestampAction implements ActionHandler{

    @Override
    public void appendParams(Context context,JSONObject params) throws JSONException {
        JSONObject json;
        // Falls back to "0" when nothing is stored yet, so a first request sends
        // {"<action>":{"updatetime":"0"}}.
        String updateTime = PreferenceUtils.getString(getUpdateTimeKey(),"0");
        json = new JSONObject();
        json.put("updatetime",updateTime);
        params.put(getAction(),json);
    }

    @Override
    public void parseAction(String action, JSONObject json) {
        // Stored before `onTimestampAction` runs. A reply without the field yields `optString`'s
        // empty string, which overwrites the stored time.
        String updateTime = json.optString("updatetime");
        PreferenceUtils.setString(getUpdateTimeKey(), updateTime);
        onTimestampAction(action, json);
    }

    /**
     * 得到SharedPreferences中存储时间戳的key
     * @return
     */
    protected abstract String getUpdateTimeKey();

    /**
     * 处理时间戳和updatetime相匹配的数据更新处理逻辑
     * @param action                  客户端Action
     * @param json                    action对应JSON
     */
    protected abstract void onTimestampAction(String action, JSONObject json);

}
