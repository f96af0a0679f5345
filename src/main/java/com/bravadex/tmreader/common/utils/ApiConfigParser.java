/*
 * Static helpers that turn JSON sections of an API config into Java collections. Each returns null
 * for a null input, so a caller can tell a missing section from an empty one, which gives an empty
 * collection.
 */
package com.bravadex.tmreader.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Reads the sections of an API config: each returns null for a missing section.
 */
public class ApiConfigParser {

    /**
     * Keeps only keys whose value is a JSON array, and drops keys holding any other type without
     * failing; {"a":[1],"b":2} gives a map holding only a.
     */
    public static Map<String, JSONArray> parseJsonArrayMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, JSONArray> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = object.optJSONArray(key);
            if (array != null) {
                map.put(key, array);
            }
        }
        return map;
    }

    /**
     * Every key is kept, and optString turns non-string values into text, so {"n":3} maps n to
     * "3".
     */
    public static Map<String, String> parseStringMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }

    /**
     * Duplicate entries collapse into one, order is not kept in the HashSet, and non-string
     * entries are stored as their text.
     */
    public static Set<String> parseStringSet(JSONArray array) {
        if (array == null) {
            return null;
        }
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }
}
