package com.bravadex.tmreader.reader.book;

/**
 * 内容加载回调
 */
public interface LoadListener {

    /**
     * 开始加载
     */
    void onStart();

    /**
     * 加载成功
     */
    void onSuccess();

    /**
     * 加载失败
     * @param errorMsg 错误信息
     */
    void onError(boolean cancel, String errorMsg);
}
