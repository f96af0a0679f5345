/*
 * Keeps three GL textures for the previous, current and next page, indexed BACK, FRONT and NEXT.
 * setTextures only stores bitmaps. On the GL thread, onDrawFrame first uploads any stored bitmaps,
 * then clears the view to white. It then asks each enabled layer's SurfaceListener, in list order,
 * to draw the frame, and stops at the first one that returns true; if none does, it draws the
 * current page. The surface size from onSurfaceChanged is kept both here and in Geometry's static
 * fields, and every pixel rectangle is mapped against it.
 */
package com.bravadex.android.readsdk.view.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.SurfaceListener;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the reader view with GL ES 2: the page bitmaps (previous, current, next) are textures,
 * and each frame the layers' SurfaceListeners may draw it (turn animations, highlights); the first
 * one that answers true has drawn it, else the current page is shown as it is.
 */
public class PageGlRenderer implements GLSurfaceView.Renderer, PageRenderer {

    private static final int BACK = 0;
    private static final int FRONT = 1;
    private static final int NEXT = 2;

    /**
     * Texture ids, one per slot, made in onSurfaceCreated; they are 0 until then, and drawTexture
     * skips an id of 0.
     */
    private final int[] textures = new int[3];
    /**
     * Size of the bitmap last uploaded to each slot, used to turn a src rectangle in page pixels
     * into 0..1 texture coordinates; 0 means nothing has been uploaded to that slot yet.
     */
    private final int[] textureWidths = new int[3];
    private final int[] textureHeights = new int[3];
    /**
     * Bitmaps waiting for the next frame, guarded by this; a newer call replaces an older array
     * that has not yet been uploaded.
     */
    private Bitmap[] pendingBitmaps;
    private List<ReaderFeature> layers;
    /**
     * Volatile because it is written on the GL thread and may be read by isSurfaceReady from
     * another thread.
     */
    private volatile boolean surfaceReady;
    private int viewWidth;
    private int viewHeight;

    /**
     * @param minSize the shorter side of the screen
     * @param maxSize the longer side of the screen; the surface is never larger, so the page
     *                textures are sized by the bitmaps uploaded
     */
    public PageGlRenderer(int minSize, int maxSize) {
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void setLayers(List<ReaderFeature> layers) {
        this.layers = layers;
    }

    /**
     * Takes the back, front and next page bitmaps; they are uploaded with the next frame.
     */
    public synchronized void setTextures(Bitmap[] bitmaps) {
        pendingBitmaps = bitmaps;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Shaders.init();
        // Shaders.init has to run first in the same context, since createTexture issues GL calls
        // that need the current context.
        for (int i = 0; i < textures.length; i++) {
            textures[i] = Shaders.createTexture();
        }
        surfaceReady = true;
        // Layers are told only after the programs and page textures exist, so they can set up
        // their own GL objects at this point.
        if (layers != null) {
            for (ReaderFeature layer : layers) {
                SurfaceListener listener = layer.getSurfaceListener();
                if (listener != null) {
                    listener.onSurfaceCreated(gl, config);
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The static copy serves code that has no reference to this renderer.
        Geometry.screenWidth = width;
        Geometry.screenHeight = height;
        if (layers != null) {
            for (ReaderFeature layer : layers) {
                SurfaceListener listener = layer.getSurfaceListener();
                if (listener != null) {
                    listener.onViewportChanged(this, width, height);
                }
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        uploadPending();
        // Each frame starts from opaque white, so a listener that draws only part of the view
        // leaves the rest white.
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (layers != null) {
            for (ReaderFeature layer : layers) {
                SurfaceListener listener = layer.getSurfaceListener();
                // The list order is the priority order: once a listener returns true, the frame is
                // finished and the current page is not drawn over it.
                if (layer.isEnabled() && listener != null && listener.onBeforeDraw(this)) {
                    return;
                }
            }
        }
        drawCurrentPage();
    }

    private void uploadPending() {
        Bitmap[] bitmaps;
        // The array is taken and cleared under the lock, so a setTextures call made during the
        // upload waits for the next frame and is not lost.
        synchronized (this) {
            bitmaps = pendingBitmaps;
            pendingBitmaps = null;
        }
        if (bitmaps == null) {
            return;
        }
        for (int i = 0; i < textures.length && i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            // A null or recycled entry leaves that slot's texture and stored size unchanged.
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            textureWidths[i] = bitmap.getWidth();
            textureHeights[i] = bitmap.getHeight();
        }
        // Listeners get the whole array, including entries skipped above.
        if (layers != null) {
            for (ReaderFeature layer : layers) {
                SurfaceListener listener = layer.getSurfaceListener();
                if (listener != null) {
                    listener.onBitmapsLoaded(bitmaps);
                }
            }
        }
    }

    /**
     * Draws a page texture: the part src (pixels of the page, the whole page when null) into dest
     * (pixels of the view, the whole view when null).
     */
    private void drawPage(int index, PageGeometry geometry) {
        // Before any upload, the view size stands in for the page size. Example: src (0,0,540,960)
        // on a 1080x1920 page gives texture coordinates 0..0.5 on both axes.
        float pageWidth = textureWidths[index] > 0 ? textureWidths[index] : viewWidth;
        float pageHeight = textureHeights[index] > 0 ? textureHeights[index] : viewHeight;
        // t=0 is the bitmap's top row as texImage2D stores it, so pairing it with the top vertices
        // keeps the page upright.
        float[] texCoords = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};
        // By default the page covers the whole view, which toGl maps to -1..1 on both axes.
        float[] position = Geometry.toGl(0, 0, viewWidth, viewHeight, viewWidth, viewHeight);
        float alpha = 1f;
        if (geometry != null) {
            if (geometry.src != null) {
                float l = geometry.src.left / pageWidth;
                float t = geometry.src.top / pageHeight;
                float r = geometry.src.right / pageWidth;
                float b = geometry.src.bottom / pageHeight;
                texCoords = new float[]{l, t, l, b, r, t, r, b};
            }
            if (geometry.dest != null) {
                position = Geometry.toGl(geometry.dest.left, geometry.dest.top, geometry.dest.right,
                        geometry.dest.bottom, viewWidth, viewHeight);
            }
            // The shader multiplies every channel by this alpha, which matches the premultiplied
            // blending set in Shaders.init.
            alpha = geometry.alpha;
        }
        Shaders.drawTexture(textures[index], position, texCoords, alpha);
    }

    @Override
    public void drawCurrentPage() {
        drawPage(FRONT, null);
    }

    @Override
    public void drawNextPage() {
        drawPage(NEXT, null);
    }

    @Override
    public void drawPrevPage() {
        drawPage(BACK, null);
    }

    @Override
    public void drawCurrentPageTo(PageGeometry geometry) {
        drawPage(FRONT, geometry);
    }

    @Override
    public void drawPrevPageTo(PageGeometry geometry) {
        drawPage(BACK, geometry);
    }

    @Override
    public TextureSprite createPageSprite(Bitmap bitmap) {
        return new TextureSprite(bitmap);
    }

    @Override
    public DrawableSprite createDrawableSprite(Drawable drawable) {
        // The sprite maps positions against the size known now; if it is made before
        // onSurfaceChanged, the size is 0, which toGl treats as 1.
        return new DrawableSprite(drawable, viewWidth, viewHeight);
    }
}
