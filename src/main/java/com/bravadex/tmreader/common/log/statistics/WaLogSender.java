package com.bravadex.tmreader.common.log.statistics;

import android.content.Context;

import com.bravadex.android.security.PayloadCipher;
import com.bravadex.android.security.SecurityUtils;

import java.util.Arrays;

/**
 * The app's statistics sender: its uploads are sealed with the "m90" payload cipher.
 */
public class WaLogSender extends LogSender {

    public WaLogSender(Context context, LogSource config) {
        super(context, config);
    }

    @Override
    protected byte[] encrypt(byte[] data) {
        return SecurityUtils.encrypt(data);
    }

    /**
     * The payload without its 8-byte header and 2-byte checksum; empty when it does not verify.
     */
    @Override
    protected byte[] decrypt(byte[] data) {
        byte[] payload = data.clone();
        if (PayloadCipher.verify(payload) != 0) {
            return new byte[0];
        }
        return Arrays.copyOfRange(payload, 8, payload.length - 2);
    }
}
