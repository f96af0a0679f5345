/*
 * Checks AesUtils against the standard JCE cipher. encryptString must yield Base64, without line
 * wraps, of AES/CBC/PKCS5Padding over the UTF-8 text; decryptBytes must reverse it, and a
 * different key must fail with IllegalStateException. A second test round-trips raw bytes through
 * SecurityCodec and SecurityUtils' string conversion.
 */
package com.bravadex.android.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {

    /**
     * Sixteen ASCII characters each, so the UTF-8 key and IV are 16 bytes: an AES-128 key and one
     * cipher block.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptedStringIsBase64OfAesCbcAndDecryptsBack() throws Exception {
        // The non-ASCII character takes three UTF-8 bytes, so charset handling is exercised on
        // both sides.
        String encrypted = AesUtils.encryptString("{\"a\":\"书\"}", KEY, IV);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] raw = Base64.decode(encrypted, Base64.NO_WRAP);
        assertEquals("{\"a\":\"书\"}", new String(cipher.doFinal(raw), StandardCharsets.UTF_8));
        // decryptBytes takes the IV first and the key second, the reverse of encryptString.
        assertEquals("{\"a\":\"书\"}", AesUtils.bytesToString(AesUtils.decryptBytes(IV, KEY, raw)));
    }

    @Test
    public void logPayloadEncodingRoundTrips() {
        // Zero, -1, both byte extremes and an ordinary value, so signed bytes must survive the
        // round trip.
        byte[] data = {0, -1, 127, -128, 42};
        String text = SecurityUtils.encodeToString(SecurityCodec.encode(data, Base64.NO_WRAP));
        assertArrayEquals(data, SecurityCodec.decode(SecurityUtils.decodeFromString(text), Base64.NO_WRAP));
    }

    @Test(expected = IllegalStateException.class)
    public void wrongKeyFailsToDecrypt() {
        byte[] raw = AesUtils.encryptBytesRaw(IV, KEY, "secret".getBytes(StandardCharsets.UTF_8));
        AesUtils.decryptBytes(IV, "abcdef0123456789", raw);
    }
}
