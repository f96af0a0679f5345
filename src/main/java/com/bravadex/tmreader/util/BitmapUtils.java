/*
 * Loads images from a URL into bitmaps and reduces a bitmap to one opaque average colour.
 * loadBitmap gets its stream from ImageDownloader.openStream and closes it itself after decoding.
 * getAverageColor only reads pixels of a bitmap that is not recycled.
 */
package com.bravadex.tmreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;

import java.io.InputStream;

/**
 * 一些位图的基础操作函数
 */
public class BitmapUtils {

    /**
     * 将指定地址的图片读取为Bitmap
     *
     * @param srcUri 图片位置
     * @return 加载的Bitmap，如果读取失败或者数据无效则返回null
     */
    public static Bitmap loadBitmap(String srcUri) {
        // An empty or null address returns null without opening any request.
        if (TextUtils.isEmpty(srcUri)) {
            return null;
        }

        Bitmap result = null;
        InputStream inputStream = ImageDownloader.openStream(srcUri);
        try {
            if (inputStream == null) {
                return result;
            }

            // decodeStream returns null for data it cannot decode, so bad image data also ends as
            // a null result.
            result = BitmapFactory.decodeStream(inputStream, null,
                    new BitmapFactory.Options());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return above, so this method releases the
            // stream it opened.
            CommonUtils.closeSafely(inputStream);
        }

        return result;
    }

    /**
     * 在20x20的网格上取样，计算不透明像素的平均颜色（结果总是完全不透明）
     */
    public static int getAverageColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= 0 || height <= 0)
            return 0;

        int averageColor, alpha, red, green, blue;

        int redSum = 0, greenSum = 0, blueSum = 0;

        int totalCount = 0;

        // Sample step per axis. A 100x50 bitmap gives steps 5 and 2, so x runs 0..95 and y runs
        // 0..38. Below 20 pixels the step is 0, and every sample on that axis falls on 0.
        int deltaWidth1 = width / 20;
        int deltaHeight1 = height / 20;

        for (int a = 0; a < 20; a++) {
            for (int b = 0; b < 20; b++) {
                int x = a * deltaWidth1;
                int y = b * deltaHeight1;

                int existingPixel = bitmap.getPixel(x, y);

                alpha = Color.alpha(existingPixel);

                // Fully transparent samples are skipped, and any nonzero alpha counts with full
                // weight.
                if (alpha > 0) {
                    red = Color.red(existingPixel);
                    green = Color.green(existingPixel);
                    blue = Color.blue(existingPixel);
                    redSum += red;
                    greenSum += green;
                    blueSum += blue;
                    totalCount++;
                }
            }
        }

        // Returns 0 (transparent black) when every sample was transparent, as it also does for
        // null, recycled or empty bitmaps.
        if (totalCount == 0) {
            return 0;
        }

        red = redSum / totalCount;
        green = greenSum / totalCount;
        blue = blueSum / totalCount;

        averageColor = 0xff000000;
        averageColor |= red << 16 & 0x00ff0000;
        averageColor |= green << 8 & 0x0000ff00;
        averageColor |= blue & 0x000000ff;

        return averageColor;
    }
}
