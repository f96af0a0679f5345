/*
 * Reads a stream to its end into a byte array, pulling readSegmentByte bytes at a time; read
 * errors propagate to the caller.
 */
package com.bravadex.android.core.imageloader.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    public static byte[] readFully(InputStream is, int readSegmentByte) throws IOException {
        byte[] result;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] segment = new byte[readSegmentByte];
        int len;

        try {
            // readSegmentByte must be positive; the input stream is left open for the caller to
            // close.
            while ((len = is.read(segment, 0, readSegmentByte)) != -1) {
                baos.write(segment, 0, len);
            }
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
                // still returns everything written.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        result = baos.toByteArray();
        return result;
    }
}
