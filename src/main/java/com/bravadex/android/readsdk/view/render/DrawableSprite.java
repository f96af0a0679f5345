/*
 * Draws a Drawable on the GL surface by painting it into a bitmap the size of its rectangle and
 * keeping that bitmap as a TextureSprite. setDrawable and setBounds only mark the sprite dirty.
 * draw() does the painting and uploading, and only when something has changed. All three methods
 * are synchronized, so a setter called from another thread never runs in the middle of a draw.
 */
package com.bravadex.android.readsdk.view.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable drawn at a rectangle of the view: painted into a bitmap of that size, uploaded to a
 * texture when it or the rectangle changes.
 */
public class DrawableSprite {

    private final int viewWidth;
    private final int viewHeight;
    private Drawable drawable;
    private final Rect bounds = new Rect();
    private TextureSprite sprite;
    /**
     * Set by either setter and cleared once draw() has uploaded the new bitmap; a sprite that has
     * not been built yet is built on the next draw even when this is false.
     */
    private boolean dirty;

    DrawableSprite(Drawable drawable, int viewWidth, int viewHeight) {
        this.drawable = drawable;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public synchronized void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        dirty = true;
    }

    public synchronized void setBounds(Rect rect) {
        bounds.set(rect);
        dirty = true;
    }

    public synchronized void draw() {
        // Nothing is drawn without a drawable or with a zero-size rectangle, which also keeps
        // Bitmap.createBitmap from getting a width or height of 0.
        if (drawable == null || bounds.isEmpty()) {
            return;
        }
        if (dirty || sprite == null) {
            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bounds.width(), bounds.height());
            drawable.draw(new Canvas(bitmap));
            if (sprite == null) {
                sprite = new TextureSprite(bitmap);
            } else {
                sprite.upload(bitmap);
            }
            // The texture keeps its own copy of the pixels once texImage2D returns, so the bitmap
            // can be freed at once.
            bitmap.recycle();
            sprite.setTextureRegion(new RectF(bounds), viewWidth, viewHeight);
            dirty = false;
        }
        sprite.draw();
    }
}
