package com.bravadex.android.network;

/**
 * Description:请求回调接口
 */
public interface ResponseCallback<S, R> {

    /**
     * 请求完成调用回调
     */
    void onResponse(int code, RequestCall<S, R> request, Response<S, R> response);

}
