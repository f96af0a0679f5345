/*
 * Drains the body stream in reads of up to 8 KiB and passes each chunk to onChunk, which
 * subclasses override to collect data. When the request has a ProgressListener, progress goes out
 * with code 3 on every chunk and code 4 once at the end. The stream is closed after the last read.
 */
package com.bravadex.android.network.response;

import com.bravadex.android.network.ProgressListener;
import com.bravadex.android.network.Response;
import com.bravadex.android.network.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取字流的response
 */
public abstract class StreamResponseReader<T> implements ResponseParser<T> {

    @Override
    public void parse(Response response, InputStream inputStream) throws IOException {
        ProgressListener progressListener = response.getRequest().getProgressListener();
        long length = response.getContentLength();
        byte[] b = new byte[8 * 1024];
        int size = 0, read = 0;

        // read returns -1 only at end of stream. A 20000-byte body might arrive as 8192, 8192 and
        // 3616 bytes, giving running sizes of 8192, 16384 and 20000.
        while ((read = inputStream.read(b)) > -1) {
            if (progressListener != null) {
                progressListener.onProgress(true, size, length, 3);
            }
            size += read;
            onChunk(b, read, size, length);
        }
        if (progressListener != null) {
            progressListener.onProgress(true, size, length, 4);
        }
        inputStream.close();
    }

    /**
     * @param b         字节流
     * @param read      本次读取的字节数量
     * @param size      当前总共读取字节的数量
     * @param totalSize 返回内容的总长度
     */
    protected void onChunk(byte[] b, long read, long size, long totalSize) {
    }

}
