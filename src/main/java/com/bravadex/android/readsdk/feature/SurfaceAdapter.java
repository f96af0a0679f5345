/*
 * No-op SurfaceListener tied to a ViewHost: every callback is empty, and onBeforeDraw returns
 * false. Subclasses override the GL surface hooks they need and call requestRender to get the host
 * view redrawn.
 */
package com.bravadex.android.readsdk.feature;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceAdapter implements SurfaceListener {
    private final ViewHost view;

    public SurfaceAdapter(ViewHost view) {
        this.view = view;
    }

    /**
     * Invalidates the host view, which lets subclasses ask for a redraw after changing their own
     * state.
     */
    protected void requestRender() {
        view.invalidateView();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onViewportChanged(PageRenderer renderer, int width, int height) {

    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        return false;
    }

    @Override
    public void onBitmapsLoaded(Bitmap[] bitmap) {

    }
}
