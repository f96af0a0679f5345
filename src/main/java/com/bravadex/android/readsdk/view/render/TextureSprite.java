package com.bravadex.android.readsdk.view.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A bitmap uploaded to a texture and drawn at a rectangle of the view. Used on the GL thread.
 */
public class TextureSprite {

    private int texture;
    private float[] position = Geometry.toGl(0, 0, 0, 0, 1, 1);
    private static final float[] FULL = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    TextureSprite(Bitmap bitmap) {
        upload(bitmap);
    }

    /**
     * Places the sprite, given in pixels of a view of the given size.
     */
    public void setTextureRegion(RectF region, int viewWidth, int viewHeight) {
        position = Geometry.toGl(region.left, region.top, region.right, region.bottom, viewWidth, viewHeight);
    }

    public void upload(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (texture == 0) {
            texture = Shaders.createTexture();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public void draw() {
        Shaders.drawTexture(texture, position, FULL, 1f);
    }
}
