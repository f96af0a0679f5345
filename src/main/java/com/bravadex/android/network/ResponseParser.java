package com.bravadex.android.network;

import java.io.IOException;
import java.io.InputStream;

/**
 * Description:请求结果解析器
 */
public interface ResponseParser<R> {
    /**
     * 解析请求数据
     */
    void parse(Response response, InputStream is) throws IOException;

    /**
     * 获取请求数据
     */
    R getData() throws IOException;
}
