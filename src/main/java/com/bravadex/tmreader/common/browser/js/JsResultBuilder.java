/*
 * Collects the key-value pairs of a reply to a JS call in one JSONObject. The constructor marks
 * the reply "_result" success in advance. buildResult overwrites that marker and serialises the
 * object, and wrapCallback embeds the current JSON in a callback through BrowserUtils.
 * finalizeJson encodes the object in place, so it affects output only when called before
 * buildResult or wrapCallback.
 */
package com.bravadex.tmreader.common.browser.js;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.common.browser.utils.BrowserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS调用的返回结果
 */
public class JsResultBuilder {

    private JSONObject result = new JSONObject();

    public JsResultBuilder() {
        // Called only to set the initial "_result" marker; the returned string is discarded.
        buildResult(true);
    }

    public JsResultBuilder put(final String key, final Object value) {
        try {
            // JSONObject.put throws for NaN or infinite numbers; the error is logged, the key is
            // skipped and chaining continues.
            result.put(key, value);
        } catch (JSONException e) {
            LogUtils.error("JsResultBuilder", String.valueOf(e));
        }
        return this;
    }

    public JsResultBuilder putStringArray(final String key, final String[] array) {
        JSONArray jsonArray = new JSONArray();
        for (String s : array) {
            jsonArray.put(s);
        }
        put(key, jsonArray);

        return this;
    }

    public String buildResult(final boolean success) {
        // Overwrites any earlier marker, so the last call decides the reported result.
        put("_result", success ? "success" : "fail");
        return result.toString();
    }

    public String wrapCallback(final String callback) {
        // Leaves "_result" as it currently stands: success unless buildResult(false) ran earlier.
        return BrowserUtils.buildJsCallback(callback, result.toString());
    }

    public JsResultBuilder finalizeJson() {
        UrlUtils.encodeJsonObject(result, true);
        return this;
    }
}
