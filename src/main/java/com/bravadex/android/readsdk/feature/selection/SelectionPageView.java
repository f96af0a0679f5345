/*
 * Feature that bundles text selection. SelectionHandler receives the gestures, HighlightLayer
 * draws on the render surface, and the given page listener handles page drawing. The constructor
 * links the handler to the highlight layer, which the handler needs before any selection change,
 * and hasSelection and clearSelection forward to the handler.
 */
package com.bravadex.android.readsdk.feature.selection;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;

/**
 * 处理页面交互。
 */
public class SelectionPageView extends AbstractFeature {
    private final SelectionHandler selectionHandler;
    private final HighlightLayer highlightHandler;
    private final PageEventListener pageView;

    public SelectionPageView(ReaderSdk host, SelectionHandler selectionHandler,
                             HighlightLayer highlightHandler, PageEventListener pageView) {
        super(host);
        this.selectionHandler = selectionHandler;
        this.highlightHandler = highlightHandler;
        this.pageView = pageView;
        // From here on, the handler and layer passed in share the selection state.
        selectionHandler.setHighlightHandler(highlightHandler);
    }

    @Override
    public GestureListener getGestureListener() {
        return selectionHandler;
    }

    @Override
    public SurfaceListener getSurfaceListener() {
        return highlightHandler;
    }

    @Override
    public PageEventListener getPageListener() {
        return pageView;
    }

    public boolean hasSelection() {
        return selectionHandler.hasSelection();
    }

    public void clearSelection() {
        selectionHandler.clearSelection();
    }
}
