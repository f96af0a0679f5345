/*
 * Hands a Base64 string and its flags straight to android.util.Base64 for decoding.
 */
package com.bravadex.android.security;

import android.util.Base64;

public final class Base64Utils {

    /**
     * @param flags android.util.Base64 flags
     */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
