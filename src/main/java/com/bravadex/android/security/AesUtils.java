package com.bravadex.android.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV the caller passes (their UTF-8 bytes). Strings travel
 * as Base64 without line breaks.
 */
public final class AesUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * The Base64 of the encrypted UTF-8 bytes of original.
     */
    public static String encryptString(String original, String password, String iv) {
        return bytesToString(encryptBytes(iv, password, original.getBytes(UTF8)));
    }

    /**
     * The encrypted bytes, Base64 encoded.
     */
    public static byte[] encryptBytes(String iv, String password, byte[] original) {
        return Base64.encode(encryptBytesRaw(iv, password, original), Base64.NO_WRAP);
    }

    /**
     * The encrypted bytes as they come from the cipher.
     */
    public static byte[] encryptBytesRaw(String iv, String password, byte[] original) {
        return doFinal(Cipher.ENCRYPT_MODE, iv, password, original);
    }

    /**
     * Decrypts bytes as encryptBytesRaw gives them.
     */
    public static byte[] decryptBytes(String iv, String password, byte[] encrypted) {
        return doFinal(Cipher.DECRYPT_MODE, iv, password, encrypted);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, UTF8);
    }

    private static byte[] doFinal(int mode, String iv, String password, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(password.getBytes(UTF8), "AES"),
                    new IvParameterSpec(iv.getBytes(UTF8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException("AES failed", e);
        }
    }
}
