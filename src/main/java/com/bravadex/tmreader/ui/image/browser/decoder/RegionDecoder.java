package com.bravadex.tmreader.ui.image.browser.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 图片区域解码器
 */
public interface RegionDecoder {

    /**
     * 基于给定的Uri创建并初始化一个区域解码器实例
     *
     * @param context 上下文
     * @param uri     传递给解码器的uri对象
     * @return 初始化完成的区域解码对象的尺寸
     * @throws Exception 初始化区域解码异常
     */
    Point readSize(Context context, Uri uri) throws Exception;

    /**
     * 用于判断内部解码器是否初始化完成，是否做好了解码的准备工作，以及是否已经被回收
     *
     * @return true表示解码器已经准备好，并且尚未被回收，解码器有效
     */
    boolean isReady();

    /**
     * 解码指定区域和采样参数的子图
     *
     * @param sRect        子区域的查询参数
     * @param sampleSize   内部decoder使用的采样因子
     * @return 解码生成的Bitmap对象
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * 回收资源
     */
    void recycle();
}
