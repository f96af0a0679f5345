/*
 * Wraps a stream and counts bytes as they are read, turning an early end of stream into an
 * IOException when fewer bytes than the expected length arrived. Reading past the expected length
 * is allowed. All read paths funnel through checkReadCount, which updates the running count.
 */
package com.bravadex.android.core.imageloader.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and fails if the stream ends before the expected length has been read.
 */
public final class LengthLimitedInputStream extends FilterInputStream {
    public static InputStream wrap(InputStream in, long length) {
        return new LengthLimitedInputStream(in, length);
    }

    private final long expectedLength;
    private int bytesRead;

    LengthLimitedInputStream(InputStream in, long length) {
        super(in);
        this.expectedLength = length;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the wrapped stream reports;
        // expected 100, read 40, underlying 10 gives 60.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        return checkReadCount(super.read());
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Delegates to the three-argument read so the count is checked in exactly one place.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return checkReadCount(super.read(buffer, byteOffset, byteCount));
    }

    /**
     * A negative count means end of stream; it throws only while bytes are still owed. Expected
     * 100, 80 read, then -1 raises "expected: 100, but read: 80".
     */
    private int checkReadCount(int readCount) throws IOException {
        if (readCount >= 0) {
            bytesRead += readCount;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException("Failed to read all expected data, expected: " + expectedLength + ", but read: " + bytesRead);
        }
        return readCount;
    }
}
