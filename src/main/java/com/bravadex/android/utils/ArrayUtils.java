/*
 * A null array has length -1, and isEmpty counts that as empty, just like zero.
 */
package com.bravadex.android.utils;

public final class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return (length(array) <= 0);
    }

    public static <T> int length(T[] array) {
        return array == null ? -1 : array.length;
    }
}
