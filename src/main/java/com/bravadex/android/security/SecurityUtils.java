package com.bravadex.android.security;

import java.nio.charset.Charset;

public final class SecurityUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The "m90" payload of PayloadCipher.
     */
    public static byte[] encrypt(byte[] data) {
        return PayloadCipher.encode(data);
    }

    /**
     * The bytes as UTF-8 text; decodeFromString undoes it.
     */
    public static String encodeToString(byte[] data) {
        return new String(data, UTF8);
    }

    public static byte[] decodeFromString(String str) {
        return str.getBytes(UTF8);
    }
}
