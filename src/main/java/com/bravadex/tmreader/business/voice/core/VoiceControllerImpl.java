/*
 * Adapts the reader SDK to the VoiceController interface that voice mode uses. The constructor
 * registers a page listener with PageEvents and creates a main-thread Handler. While
 * setActive(true) is in effect, each content change posts onPageTurnDone to the page-turn listener
 * 300 ms later. unregisterListener must be called to remove the registration. The active flag also
 * gates turnPage and controlPlayback, setTurnMode saves and restores the reader's turn mode around
 * voice mode, and touch-exclusion rects go to the highlight layer, which turnPage clears first.
 */
package com.bravadex.tmreader.business.voice.core;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.EmptyReaderListener;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.PageListener;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.tmreader.business.voice.highlight.VoiceHighlightLayer;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.PageTurnResult;

import java.util.List;

/**
 * A default implementation of {@link VoiceController} that adapts the reader SDK.
 */
public class VoiceControllerImpl implements VoiceController {

    private final ReaderSdk readerControl;
    private final ChapterStateCache readModel;
    private final VoiceHighlightLayer touchRegionHelper;
    /**
     * Saved by setTurnMode(true) and restored by setTurnMode(false); if no save came first, the
     * restore sets mode 0.
     */
    private int previousTurnMode;
    private PageTurnListener pageTurnListener;
    private Handler handler;
    /**
     * Starts false, so content changes and page turns are ignored until setActive(true).
     */
    private boolean active;

    private PageListener eventListener = new EmptyReaderListener() {
        @Override
        public void onContentChanged() {
            if (!active) {
                return;
            }
            if (pageTurnListener != null ) {
                // Each content change posts its own delayed callback, so two changes within 300 ms
                // produce two onPageTurnDone calls. The listener is checked again when the
                // callback runs because it may have been cleared during the delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageTurnListener != null) {
                            pageTurnListener.onPageTurnDone();
                        }
                    }
                }, 300);
            }
        }
    };

    public VoiceControllerImpl(ReaderSdk readerControl, ChapterStateCache bookReadModel,
                               VoiceHighlightLayer helper) {
        this.readerControl = readerControl;
        this.readModel = bookReadModel;
        touchRegionHelper = helper;
        PageEvents.addListener(eventListener);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setPageTurnListener(PageTurnListener listener) {
        pageTurnListener = listener;
    }

    @Override
    public void setActive(boolean entering) {
        this.active = entering;
    }

    /**
     * Calling open twice in a row overwrites the saved mode with 2, so a later restore would keep
     * mode 2.
     */
    @Override
    public void setTurnMode(boolean open) {
        if (open) {
            previousTurnMode = readerControl.getPageTurnMode();
            readerControl.setPageTurnMode(2);
        } else {
            readerControl.setPageTurnMode(previousTurnMode);
        }
    }

    @Override
    public void controlPlayback(int action) {
        if (!active) {
            return;
        }

        switch (action) {
            case 1:
                readerControl.getCurrentPage();
                break;
            case 4:
                readerControl.getCurrentChapterIndex();
                break;
        }
    }

    @Override
    public PageTurnResult turnPage(int direction, int turnTo) {
        // Highlights are cleared before the active check, so this happens even when voice mode is
        // inactive.
        if (touchRegionHelper != null) {
            touchRegionHelper.setHighlights(null);
        }

        if (!active) {
            return PageTurnResult.NONE;
        }

        int result = 0;
        // Directions 1 and 8 map the reader's current zone value through PageTurnResult.getResult.
        // Direction 16 and any other value leave result at 0.
        switch (direction) {
            case 1:
                result = readerControl.getCurrentHorizontalZone();
                break;
            case 8:
                result = readerControl.getCurrentVerticalZone();
                break;
            case 16:
                // Jump to the given page of the current chapter
                int chapterIndex = readerControl.getCurrentBookmark().getChapterIndex();
                readerControl
                        .addAnnotation(MarkInfo.forPosition(chapterIndex, turnTo, 0));
                break;
        }
        return PageTurnResult.getResult(result);
    }

    @Override
    public void setTouchExcludeRects(List<Rect> rects) {
        if (touchRegionHelper != null) {
            touchRegionHelper.setHighlights(rects);
        }
    }

    @Override
    public List<SentenceInfo> getPageList() {
        return readerControl.getPageElements();
    }

    @Override
    public ChapterStateCache getReadModel() {
        return readModel;
    }

    /**
     * Returns null when the reader has no current chapter, so callers must handle null.
     */
    @Override
    public PageInfo getCurrentPageInfo() {
        final ChapterInfo curInfo = readerControl.getCurrentChapter();
        if (curInfo == null) {
            return null;
        }
        return new PageInfo(curInfo, getCurrentPageIndex());
    }

    @Override
    public int getCurrentIndex() {
        return readerControl.getPageCount();
    }

    /**
     * The checks run in order, so the first match wins: a chapter that is both cached and locked
     * reports 1. The value 10 means none of the four states apply.
     */
    @Override
    public int getPageType() {
        int curChapIndex = getCurrentChapterIndex();

        if (readModel.isChapterCached(curChapIndex)) {
            return 1;
        }
        if (readModel.isChapterLocked(curChapIndex)) {
            return 2;
        }
        if (readModel.isChapterDownloading(curChapIndex)) {
            return 3;
        }
        if (readModel.isChapterFailed(curChapIndex)) {
            return 4;
        }
        return 10;
    }

    @Override
    public boolean hasPreviousPage() {
        List<TocItem> list = readerControl.getPageLines();
        if (list == null || list.isEmpty()) {
            return false;
        }
        return readerControl.getPageCount() > 0;
    }

    /**
     * False when the reader has no page lines. Example: with 5 lines, a page count of 3 gives 3 <
     * 4, which is true, and a page count of 4 gives false.
     */
    @Override
    public boolean hasNextPage() {
        List<TocItem> list = readerControl.getPageLines();
        if (list == null || list.isEmpty()) {
            return false;
        }
        return readerControl.getPageCount() < list.size() - 1;
    }

    @Override
    public int getPageHeight() {
        return readerControl.getSettings().getPageHeight();
    }

    /**
     * Must be called to drop the PageEvents registration made in the constructor.
     */
    @Override
    public void unregisterListener() {
        PageEvents.removeListener(eventListener);
    }

    /**
     * Get the index of the chapter currently being read.
     *
     * @return The chapter index.
     */
    private int getCurrentChapterIndex() {
        return readerControl.getReaderController().getController().getMarkInfo().getChapterIndex();
    }

    /**
     * Get the index of the page currently being read.
     *
     * @return The page index.
     */
    private int getCurrentPageIndex() {
        return readerControl.getReaderController().getController().getMarkInfo().getPageIndex();
    }

    /**
     * The array stays {0, 0} when the reader's host is not a View.
     */
    @Override
    public int[] getReadViewLocationOnScreen() {
        int[] loc = new int[2];
        ViewHost host = readerControl.getReaderView();
        if (host instanceof View) {
            ((View) host).getLocationOnScreen(loc);
        }
        return loc;
    }
}
