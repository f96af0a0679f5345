package com.bravadex.tmreader.common.ui;

import com.bravadex.tmreader.app.BaseApplication;

/**
 * 回调post主类
 */
public class CallbackPoster {

    /**
     * 获取结果回调
     * @param callback 用于返回结果的回调
     * @param msg 回调传递的信息
     * @param data 携带的对象数据
     */
    public static <T> void postResult(final ResultCallback<T> callback, final String msg, final T data) {
        // Uses code 1 as the default result code.
        postResultWithCode(callback, 1, msg, data);
    }
    
    /**
     * 获取结果回调
     * @param callback 用于返回结果的回调
     * @param code 结果
     * @param msg 回调的信息
     * @param data 携带的对象数据
     */
    public static <T> void postResultWithCode(final ResultCallback<T> callback, final int code, final String msg, final T data) {
        // A null callback is ignored. Otherwise the result is always posted to the main handler,
        // so it arrives later even when called from the main thread.
        if (callback == null) {
            return;
        }
        
        BaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, msg, data);
            }
        });
    }
}
