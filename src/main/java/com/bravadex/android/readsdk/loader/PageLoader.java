package com.bravadex.android.readsdk.loader;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.PageEventListener;

/**
 * page loader
 */
public interface PageLoader {
    /**
     * 响应正式进行绘制逻辑
     *
     * @param turnInfo        翻页参数
     * @param backgroundBitmp 底图
     */
    void drawPage(final MarkInfo turnInfo, final Bitmap backgroundBitmp);

    /**
     * 响应正式进行绘制逻辑
     *
     * @param listener        被调用的图层
     * @param turnInfo        翻页参数
     * @param backgroundBitmp 底图
     */
    void updateLayer(final PageEventListener listener, final MarkInfo turnInfo, final Bitmap backgroundBitmp);

    /**
     * 释放内容
     */
    void onDestroy();

    /**
     * 恢复执行
     */
    void onResume();

    /**
     * 暂停
     */
    void onPause();

    /**
     * Current, previous and next are positions in a cycle that turnPage advances.
     */
    Bitmap getCurrentBitmap();

    Bitmap getPrevBitmap();

    Bitmap getNextBitmap();

    /**
     * Moves the current position forward by one.
     */
    void turnPage();

}
