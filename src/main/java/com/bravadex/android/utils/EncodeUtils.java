package com.bravadex.android.utils;

/**
 * UTF-8 URL encoding of values handed to web pages; null gives "".
 */
public final class EncodeUtils {

    public static String encode(String value) {
        return value == null ? "" : UrlUtils.encode(value);
    }

    public static String encodeSafe(String value) {
        return encode(value);
    }

    public static String encodeUserValue(String value) {
        return encode(value);
    }
}
