/*
 * Throws NullPointerException with the given message when the object is null.
 */
package com.bravadex.android.blur.util;

public final class Checks {

    public static void checkNotNull(String message, Object object) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
