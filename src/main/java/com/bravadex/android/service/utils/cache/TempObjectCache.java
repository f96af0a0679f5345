/*
 * Passes objects between callers through one static map keyed by string, for a single hand-off.
 * get returns the value and removes it, so a second get with the same key returns null.
 */
package com.bravadex.android.service.utils.cache;

import android.text.TextUtils;

import java.util.HashMap;

public final class TempObjectCache {
    private static HashMap<String, Object> cache = new HashMap<String, Object>();

    public static void put(String key, Object object) {
        // Null objects and null or empty keys are dropped without notice.
        if (object != null && !TextUtils.isEmpty(key)) {
            cache.put(key, object);
        }
    }

    public static Object get(String key) {
        if (!TextUtils.isEmpty(key)) {
            Object obj = cache.get(key);
            cache.remove(key);
            return obj;
        } else {
            return null;
        }
    }

    public static void remove(String key) {
        cache.remove(key);
    }

}
