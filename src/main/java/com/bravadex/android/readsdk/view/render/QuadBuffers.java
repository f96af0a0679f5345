package com.bravadex.android.readsdk.view.render;

import android.graphics.Color;
import android.graphics.RectF;

/**
 * A coloured rectangle drawn over the page: one colour, or one on each corner for a gradient.
 */
public class QuadBuffers {

    private float[] position = Geometry.toGl(0, 0, 0, 0, 1, 1);
    /** RGBA per vertex, in strip order: left-top, left-bottom, right-top, right-bottom. */
    private final float[] colors = new float[16];

    public void setColor(int color) {
        setColorRect(color, color, color, color);
    }

    /**
     * Corner colours: left-top, right-top, left-bottom, right-bottom.
     */
    public void setColorRect(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        putColor(0, leftTop);
        putColor(1, leftBottom);
        putColor(2, rightTop);
        putColor(3, rightBottom);
    }

    private void putColor(int vertex, int color) {
        colors[vertex * 4] = Color.red(color) / 255f;
        colors[vertex * 4 + 1] = Color.green(color) / 255f;
        colors[vertex * 4 + 2] = Color.blue(color) / 255f;
        colors[vertex * 4 + 3] = Color.alpha(color) / 255f;
    }

    /**
     * Places the rectangle, given in pixels of a view of the given size.
     */
    public void setPositionRect(RectF rect, int viewWidth, int viewHeight) {
        position = Geometry.toGl(rect.left, rect.top, rect.right, rect.bottom, viewWidth, viewHeight);
    }

    public void draw() {
        Shaders.drawColors(position, colors);
    }
}
