/*
 * Converts strings to numbers with a caller-supplied fallback and picks the first non-empty of two
 * strings; bad input yields the fallback instead of an exception.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;

public final class ParseUtils {

    /**
     * 返回两个字符串中第一个不空的字符串
     */
    public static <T extends CharSequence > T firstNotEmpty(T str1, T str2) {
        if (TextUtils.isEmpty(str1))
            return str2;

        return str1;
    }

    public static int getInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Integer.parseInt does not trim, so " 12", "3.5" or an overflowing "99999999999" all
        // return the default after printing the stack trace.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long getLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static float getFloat(String value, float defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Unlike the integer parsers, Float.parseFloat accepts surrounding whitespace and forms
        // like "1e3".
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
