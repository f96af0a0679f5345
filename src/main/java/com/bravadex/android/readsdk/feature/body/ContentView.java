/*
 * Page listener that asks the engine to draw its overlay for a composed page, passing the read
 * controller with the page's chapter and page indexes.
 */
package com.bravadex.android.readsdk.feature.body;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.athena.EngineProxy;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.feature.PageEventAdapter;

/**
 * 绘制阅读内容信息。
 */
class ContentView extends PageEventAdapter {

    private final EngineProxy renderer;
    private final ReadController readController;

    public ContentView(ReaderSdk host, ReadController readController) {
        super(host);
        this.readController = readController;
        // The engine proxy is fetched once, at construction.
        this.renderer = host.getEngineConfig();
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap page) {
        // Nothing is drawn until the page is composed.
        if (!markInfo.isComposed()) {
            return;
        }
        renderer.drawPageOverlay(readController, page, markInfo.getChapterIndex(), markInfo.getPageIndex());
    }
}
