package com.bravadex.android.network;

import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.checker.Checker;
import com.bravadex.android.utils.CommonUtils;

import java.io.IOException;

/**
 * Description:请求数据读取器
 */
public class ResponseReader<S, R> {
    private Response<S, R> response;
    private ResponseParser<R> parser;

    public ResponseReader(Response<S, R> response) {
        this.response = response;
        this.parser = response.getRequest().getParser();
    }

    public R read() throws CheckException, IOException {
        // 先检查请求是否合法
        Checker<S, R> checker = response.getRequest().getChecker();
        boolean read = false;
        try {
            if (checker != null) {
                checker.check(response);
            }
            parser.parse(response, response.getContentStream());
            R r = parser.getData();
            if (checker != null) {
                checker.checkData(response, r);
            }
            read = true;
            return r;
        } finally {
            // On success the parser has closed the stream or hands it to the caller; on a failed
            // check or read nobody else holds it, so it and its connection are released here.
            if (!read) {
                CommonUtils.closeSafely(response.getContentStream());
            }
        }
    }


}
