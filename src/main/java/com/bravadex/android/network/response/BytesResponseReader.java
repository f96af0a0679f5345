/*
 * Copies each chunk the stream reader delivers into one in-memory buffer, then turns it into a
 * byte array that subclasses read with getBytes. The buffer exists only while parse runs.
 */
package com.bravadex.android.network.response;

import com.bravadex.android.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取字节流到内存的response
 */
public abstract class BytesResponseReader<T> extends StreamResponseReader<T> {

    private ByteArrayOutputStream buffer;
    private byte[] bytes;

    @Override
    protected void onChunk(byte[] b, long read, long size, long totalSize) {
        // Sized on the first chunk: a negative length such as -1 gives max(8192, -1) = 8192, and
        // lengths past Integer.MAX_VALUE are capped first.
        if (buffer == null)
            buffer = new ByteArrayOutputStream(Math.max(8192,
                    (int) (totalSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : totalSize)));
        if (b != null)
            buffer.write(b, 0, (int) read);
    }

    @Override
    public void parse(Response response, InputStream inputStream)
            throws IOException {
        super.parse(response, inputStream);
        // A body with no chunks never creates the buffer, so bytes stays null.
        if (buffer != null) {
            bytes = buffer.toByteArray();
            buffer = null;
        }
    }

    protected byte[] getBytes() {
        return bytes;
    }
}
