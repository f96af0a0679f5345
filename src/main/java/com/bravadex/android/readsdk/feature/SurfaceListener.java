package com.bravadex.android.readsdk.feature;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.view.render.PageRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface SurfaceListener {
    /**
     * Called when surface has been created or recreated.
     *
     * @param gl     The GL interface.
     * @param config The EGLConfig of the created surface.
     */
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onViewportChanged(PageRenderer renderer, int width, int height);

    /**
     * SurfaceAdapter returns false by default.
     */
    boolean onBeforeDraw(PageRenderer renderer);

    /**
     * One call delivers a whole array of bitmaps.
     */
    void onBitmapsLoaded(Bitmap[] bitmap);
}
