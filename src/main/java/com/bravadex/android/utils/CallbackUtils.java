package com.bravadex.android.utils;

/**
 * The name some callers use for WeakProxy.wrap.
 */
public final class CallbackUtils {

    public static <T> T wrap(T t) {
        return WeakProxy.wrap(t);
    }
}
