/*
 * Extends the response-code check for POST requests. After the inherited checks, any ApiResponse
 * already marked handled by JsonDataResponseAdapter is rejected as a ResponseDealtException
 * carrying its status and message.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.checker.CheckException;

import java.util.Map;

public class BusinessErrorChecker extends ResponseCodeChecker<Map<String, String>, ApiResponse> {

    @Override
    public void checkData(Response<Map<String, String>, ApiResponse> response, ApiResponse data) throws CheckException {
        // Runs first, so failures from the base checks are reported ahead of the handled case.
        super.checkData(response, data);
        throwIfHandled(data);
    }

    private void throwIfHandled(ApiResponse data) throws ResponseDealtException {
        // 若响应码已被处理
        if (data.isHandled()) {
            throw new ResponseDealtException(data.getCode(), data.getMessage());
        }
    }

}
