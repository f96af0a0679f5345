/*
 * Wraps a byte payload in a framed XOR stream format and checks such frames. encrypt builds an
 * 8-byte header of three magic bytes, a type byte and four random seed bytes. It XORs the content
 * with a key stream that is rebuilt every eight bytes from a static key table and the seed, then
 * appends a two-byte checksum. verify rebuilds the same stream from the stored seed and decodes in
 * place, which matches only while decryptKey holds the same values as encryptKey.
 */
package com.bravadex.android.security;

import java.util.Random;

public class PayloadCipher {
    /**
     * Each 16-entry table is split when used: entries 0-7 start the running key, and entries 8-15
     * are the per-block offsets.
     */
    private final static int[] encryptKey = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private final static int[] decryptKey = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public final static byte[] encode(byte[] data) {
        return encrypt(0x1, data);
    }

    public static final byte[] encrypt(int type, byte[] content) {
        int[] key = new int[8];
        // Copies are taken so that a call never changes the static tables.
        System.arraycopy(encryptKey, 0, key, 0, 8);
        int[] offset = new int[8];
        System.arraycopy(encryptKey, 8, offset, 0, 8);

        byte[] header = new byte[8];
        Random rand = new Random(System.currentTimeMillis());

        // Only these four random bytes are stored in the frame; the other four header bytes are
        // derived from them, so verify can recompute them.
        int ra = rand.nextInt();
        header[0] = (byte) ((ra >> 24) & 0xff);
        header[1] = (byte) ((ra >> 16) & 0xff);
        header[2] = (byte) ((ra >> 8) & 0xff);
        header[3] = (byte) (ra & 0xff);

        header[4] = (byte) ((header[0] + 87) % 256);
        header[5] = (byte) ((header[1] + 29) % 256);
        header[6] = (byte) ((header[2] + 171) % 256);
        header[7] = (byte) ((header[3] + 148) % 256);

        int sum = 0;

        int size = content.length;

        // Output is always ten bytes longer than the input, e.g. 5 content bytes give a 15-byte
        // frame with data at 8-12 and the checksum at 13-14.
        byte[] result = new byte[size + 10];

        // layout: magic(3) / type(1) / seed(4) / data / checksum(2)
        result[0] = 'm';
        result[1] = '9';
        result[2] = '0';
        result[3] = (byte) (type & 0xff);
        result[4] = header[0];
        result[5] = header[1];
        result[6] = header[2];
        result[7] = header[3];

        for (int i = 0; i < size; i++) {
            int index = i % 8;
            // At the start of each 8-byte block, every key slot advances by its offset plus the
            // matching header byte, modulo 256, so the stream changes from block to block.
            if (index == 0) {
                key[0] = (key[0] + offset[0] + header[0]) % 256;
                key[1] = (key[1] + offset[1] + header[1]) % 256;

                key[2] = (key[2] + offset[2] + header[2]) % 256;
                key[3] = (key[3] + offset[3] + header[3]) % 256;

                key[4] = (key[4] + offset[4] + header[4]) % 256;
                key[5] = (key[5] + offset[5] + header[5]) % 256;
                key[6] = (key[6] + offset[6] + header[6]) % 256;
                key[7] = (key[7] + offset[7] + header[7]) % 256;
            }

            int c = content[i] & 255;
            result[i + 8] = (byte) ((c ^ key[index]) & 255);
            // The checksum XORs the plaintext bytes, not the encoded ones.
            sum ^= c;
        }

        // Both checksum bytes use key slots as the last block left them; with empty content no
        // block update runs, so the initial key slots are used.
        result[8 + size] = (byte) ((sum ^ key[0]) & 255);
        result[8 + size + 1] = (byte) ((sum ^ key[1]) & 255);

        return result;
    }

    public static final int verify(byte[] data) {
        if (data != null) {
            int source = data.length;
            // Frames shorter than ten bytes or lacking the magic prefix return -2; the type byte
            // is not checked.
            if (source >= 10 && data[0] == 'm' && data[1] == '9' && data[2] == '0'
                    ) {
                int[] key = new int[8];
                System.arraycopy(decryptKey, 0, key, 0, 8);
                int[] offset = new int[8];
                System.arraycopy(decryptKey, 8, offset, 0, 8);

                byte[] header = new byte[8];
                header[0] = data[4];
                header[1] = data[5];
                header[2] = data[6];
                header[3] = data[7];
                header[4] = (byte) ((header[0] + 87) % 256);
                header[5] = (byte) ((header[1] + 29) % 256);
                header[6] = (byte) ((header[2] + 171) % 256);
                header[7] = (byte) ((header[3] + 148) % 256);

                int sum = 0;

                // decodes in place, skipping the 8-byte header and the 2-byte checksum
                for (int i = 8; i < source - 2; i++) {
                    // Because i starts at 8, i % 8 lines up with encrypt's content index, so each
                    // byte uses the same key slot and the same update point.
                    int index = i % 8;
                    if (index == 0) {
                        key[0] = (key[0] + offset[0] + header[0]) % 256;
                        key[1] = (key[1] + offset[1] + header[1]) % 256;

                        key[2] = (key[2] + offset[2] + header[2]) % 256;
                        key[3] = (key[3] + offset[3] + header[3]) % 256;

                        key[4] = (key[4] + offset[4] + header[4]) % 256;
                        key[5] = (key[5] + offset[5] + header[5]) % 256;
                        key[6] = (key[6] + offset[6] + header[6]) % 256;
                        key[7] = (key[7] + offset[7] + header[7]) % 256;
                    }

                    byte r = (byte) ((key[index] ^ data[i]) & 255);
                    data[i] = r;
                    // The sum is taken over decoded bytes, matching encrypt's checksum over
                    // plaintext.
                    sum ^= r;
                }

                // Returns 0 when both checksum bytes match and -3 otherwise; null input returns
                // -1.
                return data[source - 2] == (byte) ((sum ^ key[0]) & 255) && data[source - 1] == (byte) ((sum ^ key[1]) & 255) ? 0 : -3;
            } else {
                return -2;
            }
        } else {
            return -1;
        }
    }
}
