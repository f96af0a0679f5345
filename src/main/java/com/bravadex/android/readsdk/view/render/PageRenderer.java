package com.bravadex.android.readsdk.view.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Draws the page textures (previous, current, next) on the GL surface; handed to the layers'
 * SurfaceListener while a frame is drawn.
 */
public interface PageRenderer {

    void drawCurrentPage();

    void drawNextPage();

    void drawPrevPage();

    void drawCurrentPageTo(PageGeometry geometry);

    void drawPrevPageTo(PageGeometry geometry);

    TextureSprite createPageSprite(Bitmap bitmap);

    DrawableSprite createDrawableSprite(Drawable drawable);
}
