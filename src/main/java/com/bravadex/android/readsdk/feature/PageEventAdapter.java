/*
 * Empty PageEventListener that keeps the ReaderSdk for its subclasses. Because onPageDrawn
 * forwards to drawPage, a subclass such as BackgroundPainter only has to override drawPage to
 * paint each drawn page.
 */
package com.bravadex.android.readsdk.feature;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;

public class PageEventAdapter implements PageEventListener {
    private ReaderSdk reader;

    public PageEventAdapter(ReaderSdk reader) {
        this.reader = reader;
    }

    public ReaderSdk getReader() {
        return reader;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void drawPage(MarkInfo mark, Bitmap contentBitmap) {

    }

    @Override
    public void onPageDrawn(MarkInfo mark, Bitmap contentBitmap) {
        // Sends the page and bitmap on unchanged, so drawPage sees the same arguments that
        // onPageDrawn received.
        drawPage(mark, contentBitmap);
    }

    @Override
    public void onPageRecycled(MarkInfo mark) {

    }

    /**
     * Hands this adapter to the reader's setColorScheme; no other method here passes it to the
     * reader.
     */
    public void registerListener() {
        reader.setColorScheme(this);
    }
}
