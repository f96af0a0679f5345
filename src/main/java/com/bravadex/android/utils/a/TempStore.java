package com.bravadex.android.utils.a;

import android.text.TextUtils;

import java.util.HashMap;

public final class TempStore {

    /**
     * Entries persist for the process lifetime until read or removed.
     */
    private static HashMap<String, Object> store = new HashMap<>();

    /**
     * @param value
     *            save object. If the value is null will Do nothing.
     */
    public static void put(String key, Object value) {
        // Null values and empty keys are dropped silently.
        if (value != null && !TextUtils.isEmpty(key)) {
            store.put(key, value);
        }
    }

    /**
     * @return if the key exists object will be returned, otherwise null is
     *         returned.
     */
    public static Object get(String key) {
        // One-shot read: the entry is removed as it is returned.
        Object o = null;
        if (!TextUtils.isEmpty(key)) {
            o = store.get(key);
            store.remove(key);
        }
        return o;
    }

    public static int getInt(String key, int defaultValue) {
        // Consumes the entry even when it is not an Integer.
        Object o = get(key);
        if (o instanceof Integer) {
            return (Integer) o;
        }
        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object o = get(key);
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return defaultValue;
    }

    public static void remove(String key) {
        store.remove(key);
    }
}
