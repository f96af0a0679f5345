/*
 * Collects one statistics event as a flat string map plus an optional ext map, and turns it into
 * JSON text. The setters fill the shared params map. toString and toJsonString each copy that map
 * into a new JSONObject and add an "ext" string built by buildExt. Only toJsonString URL-encodes
 * each ext value and then passes the whole object to UrlUtils.encodeJsonObject. The encoded flag
 * is only stored and read back here.
 */
package com.bravadex.tmreader.common.log.statistics.b;

import android.text.TextUtils;

import com.bravadex.android.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParams {
    private String type;
    private HashMap<String, String> params = new HashMap<>();
    private Map<String, String> ext;
    private boolean encoded;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // The type is mirrored into params so that it appears in the JSON; a later putParam with
        // key "type" changes the JSON but not what getType returns.
        this.type = type;
        params.put("type", type);
    }

    public HashMap<String, String> getParams() {
        // Returns the live map, not a copy, so changes made through it show up in every later
        // toString or toJsonString.
        return params;
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public boolean isEncoded() {
        return encoded;
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject(params);
        try {
            json.put("ext", buildExt(ext, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String toJsonString() {
        JSONObject json = new JSONObject(params);
        try {
            json.put("ext", buildExt(ext, true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UrlUtils.encodeJsonObject(json);
        return json.toString();
    }

    /**
     * Joins the entries as key^value pairs separated by "&" in the map's iteration order; for
     * example {a=1, b=null} gives "a^1&b^". A null or empty map gives "", and any exception is
     * printed and also yields "".
     */
    private String buildExt(Map<String, String> ext, boolean encode) {
        String result = "";
        if (ext == null || ext.isEmpty()) {
            return result;
        }

        StringBuilder eb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = ext.entrySet();
        try {
            for (Map.Entry<String, String> entry : entrySet) {
                String value = entry.getValue();
                // TextUtils.isEmpty also covers null, so a null value becomes an empty string
                // instead of the text "null".
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else {
                    if (encode) {
                        value = UrlUtils.encode(value);
                    }
                }
                eb.append("&").append(entry.getKey()).append("^").append(value);
            }
            // Removes the "&" added before the first pair; the map is known to be non-empty at
            // this point.
            eb.deleteCharAt(0);
            if (encode) {
                result = UrlUtils.encode(eb.toString());
            }
            // 拼接串本身不再整体编码，只保留已逐项编码的值
            result = eb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
