/*
 * Builds the three kinds of request the app sends. POST uses the full pipeline: the preprocessor
 * sets the session flags, the body adds common parameters, the parser decrypts and handles codes,
 * and the checker rejects responses that were handled. GET and stream requests skip the
 * preprocessor and body.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.RequestBuilder;
import com.bravadex.android.network.response.StreamResponse;
import com.melnetro.android.AppConfig;

import java.io.InputStream;
import java.util.Map;

public class RequestFactory {

    private static final boolean DEBUG = AppConfig.DEBUG;

    public static RequestBuilder<Map<String, String>, ApiResponse> createPostRequest(String url, Map<String, String> map) {
        RequestBuilder<Map<String, String>, ApiResponse> builder = new RequestBuilder<>();
        return builder.setUrl(url)
                .setRequestMethod("POST")
                .setPreprocessor(new CommonParamAdapter(map))
                .setChecker(new BusinessErrorChecker())
                .setBodyProvider(new CommonParamsBody(map))
                .setParser(new JsonDataResponseAdapter())
                .setDebug(DEBUG);
    }

    /**
     * With no preprocessor, the isEncrypt flag is never set, so replies are not decrypted. The
     * plain ResponseCodeChecker does not throw for handled responses.
     */
    public static RequestBuilder<?, ApiResponse> createGetRequest(String url) {
        RequestBuilder<?, ApiResponse> builder = new RequestBuilder();
        return builder.setUrl(url)
                .setRequestMethod("GET")
                .setChecker(new ResponseCodeChecker())
                .setParser(new JsonDataResponseAdapter())
                .setDebug(DEBUG);
    }

    /**
     * Returns the raw InputStream, with no JSON parsing or status-code handling.
     */
    public static RequestBuilder<?, InputStream> createStreamRequest(String url) {
        RequestBuilder<?, InputStream> builder = new RequestBuilder();
        return builder.setUrl(url)
                .setRequestMethod("GET")
                .setChecker(new ResponseCodeChecker())
                .setParser(new StreamResponse())
                .setDebug(DEBUG);
    }
}
