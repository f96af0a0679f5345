package com.bravadex.android.utils.cache;

import com.bravadex.android.utils.a.TempStore;

/**
 * The name some callers use for TempStore: one-shot objects handed from one screen to the next.
 */
public final class ObjectCache {

    public static void put(String key, Object value) {
        TempStore.put(key, value);
    }

    public static Object get(String key) {
        return TempStore.get(key);
    }

    public static int getInt(String key, int defaultValue) {
        return TempStore.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return TempStore.getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        TempStore.remove(key);
    }
}
