/*
 * Reads the whole body into bytes and keeps it as a UTF-8 string for getData, which is null until
 * parse has run.
 */
package com.bravadex.android.network.response;

import com.bravadex.android.network.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * 将返回的字节流转成String
 *
 */
public class StringResponse extends BytesResponseReader<String> {
    private String data;

    @Override
    public String getData() throws IOException {
        return data;
    }

    @Override
    public void parse(Response response, InputStream inputStream)
            throws IOException {
        super.parse(response, inputStream);
        data = decodeBytes(getBytes());
    }

    /**
     * No chunks leave the byte array null, so an empty body yields "" rather than an error.
     */
    private String decodeBytes(byte b[]) throws IOException {
        String string = "";
        if (b != null)
            string = new String(b, "UTF-8");
        return string;
    }

}
