/*
 * Contract between the reader and its drawing surface: readiness check, the Reader to draw from, a
 * resize handler, the feature list, redraw and content-update requests, and lifecycle pause and
 * resume.
 */
package com.bravadex.android.readsdk.view;

import com.bravadex.android.readsdk.api.ResizeHandler;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.ReaderFeature;

import java.util.List;

public interface ViewHost  {

    boolean isRenderReady();

    void setReaderController(Reader readerController);

    void setResizeScreenHandler(ResizeHandler handler);

    void setExtensionList(List<ReaderFeature> extensionList);

    void invalidateView();

    void updateContent(Runnable callback);

    void onResume();

    void onPause();
}
