/*
 * Status bar drawn over the pages that ReaderPageHelper.shouldShowPayPrompt selects and hidden on
 * all others. For a chapter whose state is loaded, it paints its progress, percent and time views
 * with slices of the page bitmap. drawPage captures those slices into three PageBitmapCache
 * instances, and onPageDrawn then sets them as the view backgrounds. Chapters that are not loaded
 * get a flat colour from the chapter state or the reader settings, and the chapter state also sets
 * the text colour.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.status.StatusBar;
import com.bravadex.android.readsdk.view.render.PageBitmapCache;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.model.ChapterAccessState;
import com.bravadex.tmreader.reader.model.ChapterStateCache;

public class MiaoduPageView extends StatusBar {

    private ChapterStateCache readerModel;
    /**
     * One cache per status view: top for progress, middle for time, bottom for percent.
     */
    private PageBitmapCache topRenderer;
    private PageBitmapCache middleRenderer;
    private PageBitmapCache bottomRenderer;
    private final ChapterNameProvider chapterProvider;

    MiaoduPageView(ReaderSdk readerSdk, Reader reader, ChapterStateCache readerModel,
                          ChapterNameProvider chapterProvider) {
        super(readerSdk, reader);
        this.readerModel = readerModel;
        topRenderer = new PageBitmapCache(readerSdk);
        middleRenderer = new PageBitmapCache(readerSdk);
        bottomRenderer = new PageBitmapCache(readerSdk);
        this.chapterProvider = chapterProvider;
    }

    @Override
    protected String buildPageNumber(MarkInfo markInfo) {
        // Pages that are not yet composed show a fixed "1/1" instead of the computed number.
        if (markInfo.isComposed()) {
            return super.buildPageNumber(markInfo);
        }
        return "1/1";
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap background) {
        renderPage(markInfo, background, false);
    }

    @Override
    public void onPageDrawn(MarkInfo markInfo, Bitmap background) {
        renderPage(markInfo, background, true);
    }

    /**
     * isPageLoaded selects the phase: false captures bitmap slices and true applies them as
     * backgrounds.
     */
    private void renderPage(MarkInfo markInfo, Bitmap background, boolean isPageLoaded) {
        if (ReaderPageHelper.shouldShowPayPrompt(getHost(), readerModel, markInfo, chapterProvider)) {
            showPercentText(buildPageLabel(markInfo));
            // Clears the bar's own background so that only the per-view backgrounds show.
            setBackground(null);
            if (isPageLoaded) {
                applyLayerBackgrounds(markInfo);
            } else {
                drawLayers(background, markInfo);
            }
            applyPageBackground(markInfo);
            setVisible(true);
            drawClipped(background);
        } else {
            setVisible(false);
        }
    }

    /**
     * Leaves the views unchanged when the chapter has no state. For chapters that are not loaded,
     * a nonzero background colour stored in the state wins over the settings colour.
     */
    private void applyLayerBackgrounds(MarkInfo marKInfo) {
        ChapterAccessState state = readerModel.getChapterState(marKInfo.getChapterIndex());
        if (null == state) {
            return;
        }
        if (state.isLoaded()) {
            applyLayerBackground(getProgressView(), topRenderer, marKInfo);
            applyLayerBackground(getPercentView(), bottomRenderer, marKInfo);
            applyLayerBackground(getTimeView(), middleRenderer, marKInfo);
        } else {
            if (state.getBackgroundColor() != 0) {
                getProgressView().setBackgroundColor(state.getBackgroundColor());
                getPercentView().setBackgroundColor(state.getBackgroundColor());
                getTimeView().setBackgroundColor(state.getBackgroundColor());
            } else {
                int backgroundColor = getHost().getSettings().getBgColor();
                getProgressView().setBackgroundColor(backgroundColor);
                getPercentView().setBackgroundColor(backgroundColor);
                getTimeView().setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Keeps the view's current background when the cache holds no bitmap for this page.
     */
    private void applyLayerBackground(ReadSdkBaseView view, PageBitmapCache bitmap, MarkInfo markInfo) {
        Bitmap result = bitmap.getBitmap(markInfo);
        if (null != result) {
            view.setBackground(new BitmapDrawable(getContext().getResources(), result));
        }
    }

    /**
     * A nonzero innerFrontColor is passed through ReaderPageHelper.adjustAlpha; otherwise the
     * value comes from the reader settings.
     */
    private void applyPageBackground(MarkInfo markInfo) {
        ChapterAccessState state = readerModel.getChapterState(markInfo.getChapterIndex());
        if (null == state) {
            return;
        }
        if (state.getInnerFrontColor() != 0) {
            int color = ReaderPageHelper.adjustAlpha(state.getInnerFrontColor());
            setColor(color);
        } else {
            int color = getHost().getSettings().getFontSize();
            setColor(color);
        }
    }

    /**
     * Backgrounds are cleared even when no state exists, so the views never keep a slice from
     * another page. Slices are captured only for loaded chapters.
     */
    private void drawLayers(Bitmap screen, MarkInfo markInfo) {
        getProgressView().setBackground(null);
        getPercentView().setBackground(null);
        getTimeView().setBackground(null);
        ChapterAccessState state = readerModel.getChapterState(markInfo.getChapterIndex());
        if (null == state) {
            return;
        }

        if (state.isLoaded()) {
            drawLayer(topRenderer, screen, markInfo, getProgressView());
            drawLayer(bottomRenderer, screen, markInfo, getPercentView());
            drawLayer(middleRenderer, screen, markInfo, getTimeView());
        }
    }

    @SuppressLint("CheckResult")
    private void drawLayer(PageBitmapCache bitmap, Bitmap screen, MarkInfo markInfo, ReadSdkBaseView view) {
        Rect clip = clipBounds(view, screen.getWidth(), screen.getHeight());
        clip.intersect(0, 0, screen.getWidth(), screen.getHeight());

        if (clip.isEmpty()) {
            return;
        }
        bitmap.update(screen, markInfo, clip);
    }

    /**
     * Moves the view's bounds into screen coordinates by adding this bar's left and top, then
     * clamps each edge into 0 to width or 0 to height.
     */
    private Rect clipBounds(ReadSdkBaseView view, int width, int height) {
        Rect clipBound = new Rect(view.getBounds());
        clipBound.offset(getLeft(), getTop());

        clipBound.left = clamp(clipBound.left, 0, width);
        clipBound.right = clamp(clipBound.right, 0, width);
        clipBound.top = clamp(clipBound.top, 0, height);
        clipBound.bottom = clamp(clipBound.bottom, 0, height);

        return clipBound;
    }

    /**
     * Inclusive clamp that expects low to be no greater than high.
     */
    private int clamp(int value, int low, int high) {
        if (value < low) value = low;
        if (value > high) value = high;
        return value;
    }
}
