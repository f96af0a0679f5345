package com.bravadex.android.security;

/**
 * The name some callers use for Base64Utils.
 */
public final class Base64Coder {

    public static byte[] decode(String str, int flags) {
        return Base64Utils.decode(str, flags);
    }
}
