/*
 * Wraps the JSON arguments of a JS call so that lookups never hit a null object. Both constructors
 * fall back to an empty JSONObject for empty, null or unparsable input. The getters use opt
 * accessors, so a missing key returns a default instead of throwing.
 */
package com.bravadex.tmreader.common.browser.js;

import android.text.TextUtils;

import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取 Js 调用中的参数
 *
 */
public class JsParams {

    private JSONObject json = null;

    /**
     * A parse error is printed and swallowed, so the caller gets empty params rather than an
     * exception.
     */
    public JsParams(final String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                json = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json == null) {
            json = new JSONObject();
        }
    }

    public JsParams(final JSONObject params) {
        if (params != null) {
            json = params;
        } else {
            json = new JSONObject();
        }
    }

    /**
     * 从 _callBack 键中获取回调函数
     *
     * @param t 回调的键名
     * @return 回调函数
     */
    public String getCallbackString(final String t) {
        // Reads key t from the nested "_callBack" object through UrlUtils decoding, then passes
        // the value through ParseUtils.firstNotEmpty with "" as the fallback.
        return ParseUtils.firstNotEmpty(UrlUtils.getDecodedString(json.optJSONObject("_callBack"), t), "");
    }

    public int getInt(final String key) {
        return getInt(key, 0);
    }

    /**
     * Returns defaultValue when the key is missing or its value cannot be read as a number.
     */
    public int getInt(final String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public Boolean getBoolean(final String key) {
        // optBoolean gives false for a missing or non-boolean value, so this never returns null
        // despite the boxed type.
        return json.optBoolean(key);
    }

    public String getString(final String key) {
        return UrlUtils.getDecodedString(json, key);
    }

    public JSONObject getJSONObject(final String key) {
        return json.optJSONObject(key);
    }

    public JSONArray getJSONArray(final String key) {
        return json.optJSONArray(key);
    }
}
