/*
 * Handles JavaScript bridge calls from pages. Only the "handlerName" action is accepted, and it
 * answers success when params parse as a JSON object and error otherwise.
 */
package com.bravadex.tmreader.common.browser;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.bravadex.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WindVaneApiPlugin extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext context) {
        LogUtils.d("WindVaneJsBridge", "action:" + action + "   :params:" + params);
        if ("handlerName".equals(action)) {
            checkJsonParams(params, context);
            return true;
        }
        // Any other action returns false and gets no callback from this plugin.
        return false;
    }

    private void checkJsonParams(String params, WVCallBackContext context) {
        try {
            // The parsed object is thrown away; parsing only checks the format.
            new JSONObject(params);
        } catch (JSONException e) {
            context.error();
            return;
        }
        context.success(new WVResult());
    }

}
