/*
 * Draws translucent highlight rectangles over the current reader page through the SDK's surface
 * hooks. setTheme derives the fill color and onViewportChanged records the page size.
 * setHighlights turns each Rect into a colored QuadBuffers sized against that page, swaps the
 * stored list and asks for a redraw. At draw time onBeforeDraw paints the page and then every
 * quad. The list is a CopyOnWriteArrayList, so the loop in onBeforeDraw walks a stable snapshot
 * even if setHighlights replaces the contents meanwhile.
 */
package com.bravadex.tmreader.business.voice.highlight;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.bravadex.android.readsdk.feature.SurfaceAdapter;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HighlightDrawer extends SurfaceAdapter {

    private final List<QuadBuffers> highlights = new CopyOnWriteArrayList<>();
    private int highlightColor;
    private int pageWidth;
    private int pageHeight;

    public HighlightDrawer(ViewHost viewHost) {
        super(viewHost);
    }

    /**
     * Example: a text color of 0xFF333333 keeps its RGB part 0x333333 and becomes 0x30333333,
     * which is 48 of 255 in alpha, about 19% opaque.
     */
    public void setTheme(ThemePalette palette) {
        // 主题文字色，透明度固定为 0x30
        highlightColor = ContextCompat.getColor(BaseApplication.getAppContext(), palette.getTextColor()) & 0xFFFFFF | 0x30000000;
    }

    public void setHighlights(List<Rect> rects) {
        // With nothing to clear and nothing to add there is no change to draw, so the render
        // request is skipped.
        if (highlights.isEmpty() && CollectionUtils.isEmpty(rects)) {
            return;
        }
        // Buffers are built in a local list first, so the shared list is replaced in two quick
        // steps instead of being filled one quad at a time.
        List<QuadBuffers> locals = new ArrayList<>();
        if (!CollectionUtils.isEmpty(rects)) {
            for (Rect rect : rects) {
                QuadBuffers buffer = new QuadBuffers();
                // Positions are scaled by the page size from the last onViewportChanged, and the
                // color comes from the last setTheme; before those calls run, both sizes and the
                // color are 0.
                buffer.setPositionRect(new RectF(rect), pageWidth, pageHeight);
                buffer.setColor(highlightColor);
                locals.add(buffer);
            }
        }

        // A null or empty rects list reaches this point with locals empty, so the clear removes
        // every highlight on the next render.
        highlights.clear();

        highlights.addAll(locals);

        requestRender();
    }

    @Override
    public void onViewportChanged(PageRenderer renderer, int pageWidth, int pageHeight) {
        super.onViewportChanged(renderer, pageWidth, pageHeight);
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        if (highlights.isEmpty()) {
            return false;
        }
        // The page is drawn first so the quads land on top of the text.
        renderer.drawCurrentPage();
        for (QuadBuffers buffer : highlights) {
            buffer.draw();
        }
        return true;
    }
}
