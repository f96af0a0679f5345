/*
 * Groups drawing and tap handling for the main reading content into one feature. The host gets the
 * ContentView as its page listener and the TapHandler as its gesture listener. Both are created in
 * the constructor and held for the controller's lifetime, and setTapListener forwards to the
 * handler.
 */
package com.bravadex.android.readsdk.feature.body;

import com.bravadex.android.readsdk.api.ImageEventListener;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.PageEventListener;

/**
 * 可阅读内容控制器，绘制和交互。
 */
public class ContentController extends AbstractFeature {
    private final ContentView contentView;
    private final TapHandler gestureHandler;

    public ContentController(ReaderSdk host, ReadController chapters) {
        super(host);
        contentView = new ContentView(host, chapters);
        gestureHandler = new TapHandler(host);
    }

    @Override
    public PageEventListener getPageListener() {
        return contentView;
    }

    @Override
    public GestureListener getGestureListener() {
        return getGestureHandler();
    }

    public TapHandler getGestureHandler() {
        return gestureHandler;
    }

    public void setTapListener(ImageEventListener tapListener) {
        // Until a listener is set, taps on images are not consumed.
        gestureHandler.setTapListener(tapListener);
    }
}
