package com.bravadex.android.network.checker;

import com.bravadex.android.network.Response;

/**
 * 接口检查器，通过泛型做相应的检查
 */
public interface Checker<S, R> {

    /**
     * 在接口请求完后，进行检查
     */
    void check(Response<S, R> response) throws CheckException;

    /**
     * 检查response里返回的数据data是否正确
     */
    void checkData(Response<S, R> response, R data) throws CheckException;

}
