package com.bravadex.android.readsdk.view.render;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Where and how a page is drawn: the part of the page taken (the whole page unless set), the
 * rectangle of the view it goes to, and its opacity. Rectangles are in pixels.
 */
public class PageGeometry {

    RectF src;
    RectF dest;
    float alpha = 1f;

    /**
     * The whole page is drawn into the rectangle.
     */
    public void setRect(RectF rect) {
        src = null;
        dest = new RectF(rect);
    }

    public void initSrcCoords(RectF rect) {
        src = new RectF(rect);
    }

    public void initDestCoords(RectF rect) {
        dest = new RectF(rect);
    }

    public void initDestCoords(Rect rect) {
        dest = new RectF(rect);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
