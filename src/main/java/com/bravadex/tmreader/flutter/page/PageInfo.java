/*
 * Holds a target page name with its parameters, read from and written back to JSON. fromJson
 * returns null when the object is null or has no "page" key. Missing "params" becomes an empty
 * object, so params is never null. toString writes both fields back under the same keys.
 */
package com.bravadex.tmreader.flutter.page;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {
    public final String page;
    public final JSONObject params;

    public PageInfo(String page, JSONObject params) {
        this.page = page;
        this.params = params != null ? params : new JSONObject();
    }

    public static PageInfo fromJson(JSONObject object) {
        if (object != null) {
            try {
                String page = object.getString("page");
                JSONObject params = object.optJSONObject("params");
                return new PageInfo(page, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
