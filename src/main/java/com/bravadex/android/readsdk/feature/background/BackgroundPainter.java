/*
 * Paints the background of each page bitmap, with the color chosen per chapter. It is a page
 * listener, wrapped as a feature through ConfiguredFeature. It gets chapter data from the reader
 * controller, and the default background color and engine page drawing from the engine config. In
 * drawPage the chapter's inner color comes first, and the engine's background color is the
 * fallback. For chapters with hasFlag16, the engine also draws the page over the fill.
 */
package com.bravadex.android.readsdk.feature.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.athena.EngineProxy;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.PageEventAdapter;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;

public class BackgroundPainter extends PageEventAdapter {

    private final Reader pageSource;
    private final EngineProxy renderer;

    /**
     * Builds a feature whose only listener is a new painter; its surface and gesture listeners are
     * null.
     */
    public static ReaderFeature create(ReaderSdk reader) {
        return ConfiguredFeature.create(reader, new BackgroundPainter(reader));
    }

    public BackgroundPainter(ReaderSdk reader) {
        super(reader);
        pageSource = reader.getReaderController();
        renderer = reader.getEngineConfig();
    }

    /**
     * Each call does one color fill at most. With inner color 0 and the flag set, the engine
     * background is filled and then renderer.drawPage runs. With a nonzero inner color and the
     * flag clear, only the inner color is filled. With a null chapter, only the engine background
     * is filled.
     */
    @Override
    public void drawPage(MarkInfo mark, Bitmap bitmap) {
        // Records whether the bitmap has already been filled, so the later branches do not fill it
        // a second time.
        boolean drawn = false;
        final int chapter = mark.getChapterIndex();
        final int page = mark.getPageIndex();
        ChapterInfo catalog = pageSource.getChapter(mark.getChapterIndex());
        if (catalog != null) {
            int color = catalog.getInnerBgColor();
            // A value of 0 means the chapter has no inner color of its own, so the engine
            // background is used.
            if (color != 0) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(color);
                drawn = true;
            }

            if (catalog.hasFlag16()) {
                // The flag branch still needs a background under the engine's drawing, so it fills
                // one when the inner color was 0.
                if (!drawn) {
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(renderer.getConfig().getBgColor());
                    drawn = true;
                }

                // Runs after the fill, so the engine's page content is drawn on top of the
                // background.
                renderer.drawPage(pageSource.getController(), bitmap, chapter, page);
            }
        }

        // Reached when the chapter is null, or when it has neither an inner color nor the flag, so
        // every page still gets a background fill.
        if (!drawn) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(renderer.getConfig().getBgColor());
        }
    }
}
