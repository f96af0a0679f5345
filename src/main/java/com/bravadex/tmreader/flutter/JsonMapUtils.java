/*
 * toMap walks a JSONObject recursively through toValue. toValue turns nested objects into maps,
 * arrays into lists and JSONObject.NULL into Java null, and passes every other value through
 * unchanged. The result is plain Java maps and lists that a Flutter method channel can carry.
 */
package com.bravadex.tmreader.flutter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into the maps and lists a Flutter channel carries.
 */
public class JsonMapUtils {

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The keys come from the object itself, so get() always finds a value. For example,
            // {"a":[1,{"b":null}]} becomes a mapped to a list of 1 and a map with b mapped to
            // null.
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    /**
     * The JSONObject.NULL check must stay, or the sentinel object would be passed on instead of
     * Java null.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
