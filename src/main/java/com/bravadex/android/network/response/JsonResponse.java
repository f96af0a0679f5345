/*
 * Reads the whole body into bytes, decodes them as UTF-8 and passes the text to the subclass's
 * parseJson. getData returns its result, or null before a parse succeeds.
 */
package com.bravadex.android.network.response;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 将返回的字节流转成String
 */
public abstract class JsonResponse<T> extends BytesResponseReader<T> {
    private T data;

    public JsonResponse() {
    }

    protected abstract T parseJson(Response response, String jsonString) throws IOException;

    @Override
    public T getData() throws IOException {
        return data;
    }

    @Override
    public void parse(Response response, InputStream inputStream) throws IOException {
        super.parse(response, inputStream);
        byte b[] = getBytes();
        String jsonString = "";
        if (b != null)
            jsonString = new String(b, "UTF-8");
        // With no bytes the text stays "" and reaches this check, so such a body throws here
        // instead of reaching parseJson.
        if (StringUtils.isEmpty(jsonString))
            throw new IOException("jsonString is empty");
        data = parseJson(response, jsonString);
    }
}
