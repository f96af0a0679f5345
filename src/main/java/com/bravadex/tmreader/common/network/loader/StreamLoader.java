/*
 * Runs a blocking stream request for a URL and wraps the outcome in a StreamResponseInfo, so it
 * must be called off the main thread; the stream is handed back open, leaving closing it to the
 * caller.
 */
package com.bravadex.tmreader.common.network.loader;

import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.checker.CheckException;
import com.bravadex.tmreader.common.network.RequestFactory;
import com.bravadex.tmreader.common.network.model.StreamResponseInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 同步 http 请求，请保证在线程中执行
 * </p>
 */
public class StreamLoader {

    public static StreamResponseInfo loadStream(String urlStr) {
        final RequestCall<?, InputStream> call = RequestFactory.createStreamRequest(urlStr).build();
        StreamResponseInfo result = new StreamResponseInfo();

        try {
            // On a CheckException or IOException the result is still returned, with loaded false
            // and no stream, so callers must check isLoaded before reading.
            InputStream inputStream = call.executeForData();
            result.setLoaded(true);
            result.setInputStream(inputStream);
        } catch (CheckException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
