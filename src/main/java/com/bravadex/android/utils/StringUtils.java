package com.bravadex.android.utils;

import android.text.TextUtils;

public final class StringUtils {

    /**
     * value, or defaultValue when value is null or empty.
     */
    public static String getOrDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static <T extends CharSequence> T firstNotEmpty(T str1, T str2) {
        return ParseUtils.firstNotEmpty(str1, str2);
    }
}
