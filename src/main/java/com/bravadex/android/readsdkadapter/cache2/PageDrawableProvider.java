package com.bravadex.android.readsdkadapter.cache2;

import android.graphics.drawable.Drawable;

import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdkadapter.cache.DrawableCallback;
import com.bravadex.android.readsdkadapter.cache.PathCallback;

/**
 * 图片提供接口类
 */
public interface PageDrawableProvider {
    /**
     * 加载图片
     * @param imageInfo 图片信息
     * @param callback 加载回调
     */
    void attachPageView(ImageHolder.ImageInfo imageInfo, DrawableCallback callback);

    /**
     * 缓存图片
     * @param cacheKey 图片路径key
     * @param pathCallback 路径回调
     */
    void putPageDrawable(String cacheKey, PathCallback pathCallback);

    /**
     * 获取缓存图片的计算路径
     * @param imageClsPath 图片路径key
     * @return 计算获取图片对应的存储路径
     */
    String getCacheFilePath(String imageClsPath);

    /**
     * 获取已经缓存的drawable
     * @param cacheKey 缓存key
     * @return 图片drawable
     */
    Drawable getCachedDrawable(String cacheKey);

    /**
     * 获取默认背景drawable
     * @return 默认背景drawable
     */
    Drawable getDefaultDrawable();

    /**
     * 获取正文的背景色
     * @return int
     */
    int getBackgroundColor();

    /**
     * 设置正文的背景drawable
     * @param drawable 背景drawable
     */
    void setBackgroundDrawable(Drawable drawable);

    /**
     * 获取缓存key
     * @param imageInfo 输入的图片信息
     * @return 对应标记图片的缓存key
     */
    String getPageCacheKey(ImageHolder.ImageInfo imageInfo);

}
