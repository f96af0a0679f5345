package com.bravadex.tmreader.business.main.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由ActionExecutor统一请求和分发的Action
 */
public interface ActionHandler {
    /**
     * 获得client端的Action
     * @return
     */
    String getAction();

    /**
     * 添加参数到请求的参数中
     * @param context          上下文
     * @param params           接口参数
     * @throws JSONException
     */
    void appendParams(Context context,JSONObject params) throws JSONException;

    /**
     * 解析并处理返回的JSON数据
     * @param action           客户端Action
     * @param jsonObject       action对应JSON
     */
    void parseAction(String action, JSONObject jsonObject);
}
