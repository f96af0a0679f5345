/*
 * Null-tolerant string checks: null counts as empty, and two nulls are equal.
 */
package com.bravadex.android.network;

public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
