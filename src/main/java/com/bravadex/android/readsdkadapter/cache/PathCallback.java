package com.bravadex.android.readsdkadapter.cache;

/**
 * 图片路径加载的回调。
 */
public interface PathCallback {
    /**
     * 图片路径获取成功的回调。
     */
    void onSuccess(String path);
    /**
     * 图片路径获取失败的回调。
     */
    void onFailed();
}
