/*
 * Draws translucent highlight quads over the current page on a rendering surface. setHighlights
 * turns screen rectangles into QuadBuffers sized against the last viewport and requests a render,
 * and onBeforeDraw then draws the current page followed by every quad. The viewport size has to be
 * known before setHighlights, because quads are built with the width and height stored at that
 * time.
 */
package com.bravadex.android.readsdk.feature.selection;

import android.graphics.Rect;
import android.graphics.RectF;

import com.bravadex.android.readsdk.feature.SurfaceAdapter;
import com.bravadex.android.readsdk.util.CollectionUtils;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 高亮虚拟屏。
 */
public class HighlightLayer extends SurfaceAdapter {
    private int viewWidth;
    private int viewHeight;
    /**
     * Copy-on-write, so onBeforeDraw iterates a stable snapshot even if setHighlights replaces the
     * contents during a draw.
     */
    private final List<QuadBuffers> highlights = new CopyOnWriteArrayList<>();

    public HighlightLayer(ViewHost host) {
        super(host);
    }

    public void setHighlights(List<Rect> quads) {
        // Skips the render request when clearing a layer that is already empty.
        if (highlights.isEmpty() && CollectionUtils.isEmpty(quads)) {
            return;
        }
        // Quads are built first and swapped in afterwards, so a null or empty list simply clears
        // the layer.
        List<QuadBuffers> buffers = new ArrayList<>();
        if (!CollectionUtils.isEmpty(quads)) {
            for (Rect r : quads) {
                QuadBuffers quad = new QuadBuffers();
                quad.setPositionRect(new RectF(r), viewWidth, viewHeight);
                quad.setColor(getHighlightColor());
                buffers.add(quad);
            }
        }
        highlights.clear();
        highlights.addAll(buffers);
        requestRender();
    }

    @Override
    public void onViewportChanged(PageRenderer pageRenderer, int width, int height) {
        super.onViewportChanged(pageRenderer, width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public boolean onBeforeDraw(PageRenderer pageRenderer) {
        // Returns true only when highlights were drawn; with none it draws nothing and returns
        // false.
        final boolean drawn;
        if (!highlights.isEmpty()) {
            pageRenderer.drawCurrentPage();
            for (QuadBuffers quad : highlights) {
                quad.draw();
            }
            drawn = true;
        } else {
            drawn = false;
        }
        return drawn;
    }

    protected int getHighlightColor() {
        // ARGB with alpha 0x30 (48 of 255), so the highlight is about 19% opaque.
        return 0x30FF6F2E;
    }
}
