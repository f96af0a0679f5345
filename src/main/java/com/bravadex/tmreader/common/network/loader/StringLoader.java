/*
 * Two blocking helpers, for a worker thread, that turn a GET or a form POST into a
 * StringResponseInfo. The GET path fills the result only on success. The POST path also records a
 * server-handled error's code and message and, in debug builds, exception text.
 */
package com.bravadex.tmreader.common.network.loader;

import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.checker.CheckException;
import com.bravadex.tmreader.common.network.ApiResponse;
import com.bravadex.tmreader.common.network.MapRequestTask;
import com.bravadex.tmreader.common.network.RequestFactory;
import com.bravadex.tmreader.common.network.ResponseDealtException;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.melnetro.android.AppConfig;

import java.io.IOException;
import java.util.Map;

/**
 * <p>同步 http 请求，请保证在线程中执行</p>
 */
public class StringLoader {

    public static StringResponseInfo loadString(String urlStr) {
        final RequestCall<?, ApiResponse> call = RequestFactory.createGetRequest(urlStr).build();
        StringResponseInfo stringHttpResponseInfo = new StringResponseInfo();

        try {
            // fillFrom is what sets loaded, so on a CheckException or IOException the returned
            // info keeps loaded false and null code, message and data.
            stringHttpResponseInfo.fillFrom(call.executeForData());
        } catch (CheckException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringHttpResponseInfo;
    }

    public static StringResponseInfo loadStringWithParams(String urlStr, final Map<String, String> paramsMap) {
        // The POST goes through MapRequestTask, which can also raise ResponseDealtException
        // besides checker and I/O failures.
        final MapRequestTask mapRequest = new MapRequestTask(RequestFactory.createPostRequest(urlStr, paramsMap));
        StringResponseInfo stringHttpResponseInfo = new StringResponseInfo();
        try {
            stringHttpResponseInfo.fillFrom(mapRequest.executeForData());
        } catch (ResponseDealtException e){
            // A dealt response copies the exception's code and message and marks dealt, but loaded
            // stays false because fillFrom never ran.
            stringHttpResponseInfo.setCode(e.getCode());
            stringHttpResponseInfo.setMessage(e.getMessage());
            stringHttpResponseInfo.setDealt(true);
        } catch (CheckException e) {
            e.printStackTrace();
            if (AppConfig.DEBUG) {
                // Exception text is kept only in debug builds; in release the caller sees just
                // loaded false and a null code.
                stringHttpResponseInfo.setExceptionMessage(e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (AppConfig.DEBUG) {
                stringHttpResponseInfo.setExceptionMessage(e.getMessage());
            }
        }
        return stringHttpResponseInfo;
    }

}
