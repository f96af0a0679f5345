package com.bravadex.tmreader.ui.image.browser.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 单张Bitmap的解码器
 */
public interface BitmapDecoder {
    /**
     * 基于给定的Uri创建并初始化Bitmap实例
     */
    Bitmap decode(Context context, Uri uri) throws Exception;
}
