package com.bravadex.android.readsdkadapter.cache;

import android.graphics.drawable.Drawable;

/**
 * 图像数据加载的回调。
 */
public interface DrawableCallback {
    /**
     * 图片数据获取成功的回调。
     *
     * @param drawable 图像对象。
     */
    void onDrawableLoaded(Drawable drawable);
    /**
     * 图片数据获取失败的回调。
     */
    void onFailed();
}
