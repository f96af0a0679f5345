package com.bravadex.android.security;

import android.util.Base64;

/**
 * Turns binary payloads into text-safe bytes and back (Base64, with android.util.Base64 flags).
 */
public final class SecurityCodec {

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static byte[] decode(byte[] data, int flags) {
        return Base64.decode(data, flags);
    }
}
