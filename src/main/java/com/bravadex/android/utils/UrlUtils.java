/*
 * Builds and inspects URL strings: addParam and addParams append UTF-8 encoded query parameters
 * while keeping any '#' fragment at the end, encode and decode wrap URLEncoder and URLDecoder, and
 * encodeJsonObject and encodeJsonArray walk JSON trees and URL-encode every string value in place.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlUtils {

    /**
     * Returns url unchanged when url or key is empty, and leaves a key already present after the
     * '?' as is rather than overwriting it. Example: "a.com/p#top" with k and "v w" gives
     * "a.com/p?k=v+w#top"; "a.com?x=1#h" with k=v gives "a.com?x=1&k=v#h".
     */
    public static String addParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        if (!TextUtils.isEmpty(value)) {
            value = encode(value);
        }
        String param = key + '=';
        // TODO 仅处理 ? 在 # 号之前
        // 插入位置 : ? 或 & 开头
        char insertFlag = ('?');
        // With no '?', the parameter opens a new query string inserted before the fragment.
        int spearatePoint = url.indexOf('?');
        if (spearatePoint < 0) {
            spearatePoint = url.indexOf('#');
            String hash = null;
            final StringBuilder sb;
            if (spearatePoint < 0) {
                sb = new StringBuilder(url);
            } else {
                hash = url.substring(spearatePoint);
                sb = new StringBuilder(url.substring(0, spearatePoint));
            }
            sb.append(insertFlag);
            sb.append(param);
            sb.append(value);
            if (hash != null) {
                sb.append(hash);
            }
            return sb.toString();
        }

        // The match is on "&key=" or "?key=", so "xk=" does not count as a duplicate of key "k".
        final int paramStart = url.indexOf('&' + param,
                spearatePoint);
        if (paramStart >= 0) {
            return url;
        }

        if (url.indexOf('?' + param, spearatePoint) >= 0) {
            return url;
        }

        String hash = null;
        // The fragment is cut off and re-appended after the new parameter, so it stays last.
        spearatePoint = url.indexOf('#');
        final StringBuilder sb;
        if (spearatePoint < 0) {
            sb = new StringBuilder(url);
        } else {
            hash = url.substring(spearatePoint);
            url = url.substring(0, spearatePoint);
            sb = new StringBuilder(url);
        }
        // No '&' is added when the query already ends with '&' or '?', e.g. "a.com?" becomes
        // "a.com?k=v".
        if (!url.endsWith("&") && !url.endsWith("?")) {
            insertFlag = '&';
            sb.append(insertFlag);
        }
        sb.append(param);
        sb.append(value);
        if (hash != null) {
            sb.append(hash);
        }

        return sb.toString();
    }

    /**
     * Applies addParam for each entry in the map's iteration order, so later entries see the URL
     * built so far; keys already in the URL are skipped.
     */
    public static String addParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url = addParam(url, entry.getKey(), entry.getValue());
        }
        return url;
    }

    /**
     * 以 UTF-8 对字符串进行 url 编码
     */
    public static String encode(String url) {
        return encodeUrl(url, false);
    }

    /**
     * URLEncoder writes spaces as '+' and a literal '+' as "%2B", so plusStandard only changes
     * spaces: "a b+c" gives "a+b%2Bc", or "a%20b%2Bc" with plusStandard. If UTF-8 is unsupported
     * the input is returned unencoded.
     */
    public static String encodeUrl(String url, boolean plusStandard) {
        try {
            String str = URLEncoder.encode(url, "UTF-8");

            if (plusStandard) {
                str = str.replaceAll("\\+", "%20");
            }

            return str;
        } catch (UnsupportedEncodingException e) {
            Log.w("HttpUtils", e.toString());
            return url;
        }
    }

    /**
     * Returns null when the object, key or entry is missing; otherwise decodes the value from
     * optString.
     */
    public static String getDecodedString(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key) || !jsonObject.has(key))
            return null;

        return decode(jsonObject.optString(key));
    }

    /**
     * URLDecoder turns both '+' and "%20" into a space; null or empty input is returned as is.
     */
    public static String decode(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                str = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 测试是否是正确的网页链接
     */
    public static boolean isWebUrl(String text) {
        // Matches the platform's WEB_URL pattern against the whole string; null or empty text
        // gives false.
        if(!TextUtils.isEmpty(text)) {
            return Patterns.WEB_URL.matcher(text).matches();
        }
        return false;
    }

    public static void encodeJsonObject(JSONObject json) {
        encodeJsonObject(json, false);
    }

    /**
     * Takes a snapshot of the key names before the loop, so replacing values with put does not
     * disturb iteration. Strings are replaced by their encoded form, nested objects and arrays are
     * handled recursively in place, and other values such as numbers stay as they are. An
     * exception stops the walk, leaving earlier keys already encoded.
     */
    public static void encodeJsonObject(JSONObject json, boolean plusStandard) {
        if (json == null) {
            return;
        }
        JSONArray jsonNames = json.names();
        int arrayLength = (jsonNames == null) ? 0 : jsonNames.length();
        if (arrayLength <= 0) {
            return;
        }
        try {
            String key;
            Object object;
            int i = 0;
            while (i < arrayLength) {
                key = (String) jsonNames.get(i);
                object = json.get(key);
                if (object instanceof String) {
                    json.put(key, encodeUrl((String) object, plusStandard));
                } else if (object instanceof JSONObject) {
                    encodeJsonObject((JSONObject) object, plusStandard);
                } else if (object instanceof JSONArray) {
                    encodeJsonArray((JSONArray) object, plusStandard);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as encodeJsonObject, replacing each string element at its own index.
     */
    public static void encodeJsonArray(JSONArray array, boolean plusStandard) {
        if (array == null) {
            return;
        }
        int arrayLength = array.length();
        try {
            Object object;
            int i = 0;
            while (i < arrayLength) {
                object = array.get(i);
                if (object instanceof String) {
                    array.put(i, encodeUrl((String) object, plusStandard));
                } else if (object instanceof JSONObject) {
                    encodeJsonObject((JSONObject) object, plusStandard);
                } else if (object instanceof JSONArray) {
                    encodeJsonArray((JSONArray) object, plusStandard);
                }

                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
