/*
 * Holds a serializable snapshot of an image view's zoom: scale, a center point in image
 * coordinates and an orientation value, stored as plain floats and an int.
 */
package com.bravadex.tmreader.ui.image.browser;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * 保存图片的缩放比例、中心点坐标以及旋转角度。
 */
public class ImageViewState implements Serializable {

    private float scale;

    private float centerX;

    private float centerY;

    private int orientation;

    /**
     * @param scale       缩放比例。
     * @param center      中心点坐标，以图像坐标表示。
     * @param orientation 旋转角度。
     */
    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        // The point is split into two floats because PointF is not Serializable; getScaleCenter
        // builds a new PointF on each call, so callers cannot change the stored center through it.
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    /**
     * @return 缩放比例。
     */
    public float getScale() {
        return scale;
    }

    /**
     * @return 以图像坐标表示的中心点。
     */
    public PointF getScaleCenter() {
        return new PointF(centerX, centerY);
    }

    /**
     * @return 旋转角度。
     */
    public int getOrientation() {
        return orientation;
    }

}
