/*
 * Generic checker used by all three RequestFactory builders, directly or through
 * BusinessErrorChecker. It runs the base checks, then passes the response code to isSuccessCode.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;

public class ResponseCodeChecker<S, R> extends BaseChecker<S, R> {

    @Override
    public void check(Response<S, R> response) throws CheckException {
        super.check(response);

        isSuccessCode(response.getCode());
    }

}
