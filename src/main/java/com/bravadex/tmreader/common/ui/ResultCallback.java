package com.bravadex.tmreader.common.ui;

/**
 * 本接口会在主线程回调
 */
public interface ResultCallback<T> {

    /**
     * 当获取结果时回调
     * 
     * @param code 成功或失败的code码
     * @param msg 回调的信息
     * @param data 回调的数据
     */
    void onResult(int code, String msg, T data);
}
