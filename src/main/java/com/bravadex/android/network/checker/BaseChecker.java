/*
 * Checks a response by its status code: a null response throws, a code from 200 to 299 passes, and
 * any other code throws CheckException. If the request has a callback, it hears the outcome first,
 * with 1 for pass and 2 for fail. Subclasses change the pass range by overriding isSuccessCode,
 * and checkData accepts all data here.
 */
package com.bravadex.android.network.checker;

import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.Response;
import com.bravadex.android.network.ResponseCallback;
import com.bravadex.android.network.log.LogUtils;

/**
 * 最基础的检查器，检查code是否正确。code是否正确的逻辑可由子类重写
 */
public class BaseChecker<S, R> implements Checker<S, R> {
    private static String TAG = LogUtils.buildTag("BaseChecker");

    @Override
    public void check(Response<S, R> response) throws CheckException {
        if (response == null)
            throw new CheckException("response is null!");
        // A response without a request skips the logging and the callback but is still checked.
        boolean debug = response.getRequest() != null && response.getRequest().isDebug();
        if (debug) {
            LogUtils.verbose(TAG, "checkAfterSend begin");
        }
        RequestCall<S, R> call = response.getRequest();
        ResponseCallback<S, R> callback = call == null ? null : call.getCallback();
        int code = response.getCode();
        // The callback gets 2 before the throw, so it sees the failure even though the end log
        // line is never written.
        if (!isSuccessCode(code)) {
            if (callback != null)
                callback.onResponse(2, call, response);
            throw new CheckException("error code:" + code);
        }
        if (callback != null)
            callback.onResponse(1, call, response);
        if (debug) {
            LogUtils.verbose(TAG, "checkAfterSend end");
        }
    }

    @Override
    public void checkData(Response<S, R> response, R data) throws CheckException {

    }

    /**
     * 可根据实际情况重写该方法
     */
    protected boolean isSuccessCode(int code) {
        // The range is half-open: 200 and 299 pass, 199 and 300 fail.
        if (code >= 200 && code < 300)
            return true;
        return false;
    }
}
