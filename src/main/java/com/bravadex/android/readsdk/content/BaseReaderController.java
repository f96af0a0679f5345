/*
 * Abstract reader core that turns pages, paginates chapters and routes page queries for one book.
 * The reading position and chapter cache live in a ReadController, layout and text lookups go to
 * an EngineProxy, and page pixels are drawn into bitmaps owned by a PageLoader. A turn starts in
 * getFirstMark or getLastMark, which compute the neighbouring position, draw it and hold it as
 * pending until setPageDirty commits or rolls it back. Chapter layout runs as ComposeTask objects
 * on a named executor, with results posted to the UI through a main-looper Handler. loadChapters
 * must run first, because it creates the ReadController and the PageLoader.
 */
package com.bravadex.android.readsdk.content;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.api.ActionCallback;
import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.athena.EngineProxy;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.concurrent.NamedExecutors;
import com.bravadex.android.readsdk.loader.DefaultPageLoader;
import com.bravadex.android.readsdk.loader.PageLoader;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ViewHost;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseReaderController implements Reader {

    /**
     * Created in the instance initializer and set to null by onDestroy. openBookWithCallback and
     * runTask check for null, so work submitted after destroy is dropped without running.
     */
    private ExecutorService paginateExecutor;
    /**
     * Bound to the main looper so that results produced on the paginate thread are delivered on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PageLoader pageLoader;

    /**
     * Null until loadChapters, which replaces it with a fresh ReadController on every call.
     */
    ReadController readingState;

    private List<ReaderFeature> layers;

    /**
     * Starts as this; attach swaps in the wrapping Reader. Every ReadController, MarkInfo factory
     * call and ComposeTask created afterwards gets that reader instead of this object.
     */
    private Reader self = this;

    protected EngineProxy layoutEngine;

    private ViewHost readerView;

    /**
     * Mark drawn for a turn that setPageDirty has not yet confirmed; getBitmapForMark compares
     * against it by identity, and setPageDirty clears it.
     */
    private MarkInfo pendingTurnPosition;

    /**
     * Most recently submitted task, guarded by this object's monitor; the executor thread clears
     * it only if no newer task has replaced it.
     */
    private ComposeTask runningTask;

    {
        paginateExecutor = NamedExecutors.newExecutor("Reader Paginate Thread");
    }

    @Override
    public void attach(Reader reader) {
        self = reader;
    }

    @Override
    public ReadController getController() {
        return readingState;
    }

    protected void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * A null view leaves pageLoader unset. With no view, the bitmap getters, drawPage and
     * setConfig, which use pageLoader without a check, must not be called.
     */
    @Override
    public void loadChapters(List<ReaderFeature> layers, EngineProxy engine, ViewHost readerView) {
        this.layers = layers;
        this.readingState = new ReadController(self);
        this.layoutEngine = engine;
        this.readerView = readerView;
        if (readerView != null) {
            pageLoader = new DefaultPageLoader(layers, readerView);
        }
    }

    /**
     * Opens the book on the paginate thread and reports the outcome on the main thread. Only
     * ReadSdkException reaches onError, and after onDestroy the call returns without ever invoking
     * the callback.
     */
    @Override
    public void openBookWithCallback(final Object book, final Bookmark bookmark,
                                     final CryptoParams cryptoParams, final ActionCallback callback) {
        if (paginateExecutor == null) {
            return;
        }
        paginateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    openBook(book, bookmark, cryptoParams);
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                } catch (final ReadSdkException e) {
                    e.printStackTrace();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancelling only sets a flag, so a compose that is already running finishes but skips its
     * commit. swapBookId(0L) hands back the current id and resets it to 0 before the engine handle
     * is released and the state is cleared.
     */
    @Override
    public void recycle() {
        cancelRunningTask();
        final long bookId = readingState.swapBookId(0L);
        layoutEngine.releaseHandle(bookId);
        readingState.clear();
    }

    @Override
    public void onResume() {
        if (pageLoader != null) {
            pageLoader.onResume();
        }
    }

    @Override
    public void onPause() {
        if (pageLoader != null) {
            pageLoader.onPause();
        }
    }

    /**
     * recycle cancels the tracked task and releases the engine handle before shutdownNow stops the
     * executor. removeCallbacksAndMessages(null) then drops every runnable still queued on the
     * main handler, including open-book callbacks.
     */
    @Override
    public void onDestroy() {
        recycle();
        if (paginateExecutor != null) {
            paginateExecutor.shutdownNow();
            paginateExecutor = null;
        }
        if (pageLoader != null) {
            pageLoader.onDestroy();
        }
        layoutEngine.destroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * True while a turn target has been drawn but setPageDirty has not yet confirmed it.
     */
    @Override
    public boolean isFinished() {
        return pendingTurnPosition != null;
    }

    @Override
    public boolean isDrawing() {
        final int chapterIndex = readingState.getChapterIndex();
        return isChapterLoaded(chapterIndex);
    }

    /**
     * True only while the tracked task is composing that chapter and the chapter is not yet
     * cached. Example: with a task running for chapter 3 and chapter 3 uncached, index 3 gives
     * true and index 4 gives false; once the task ends runningTask is null, and index 3 gives
     * false.
     */
    @Override
    public synchronized boolean isChapterLoaded(int index) {
        return !readingState.isChapterCached(index) && runningTask != null && runningTask.getChapterIndex() == index;
    }

    @Override
    public Bitmap getFrontBitmap() {
        return pageLoader.getCurrentBitmap();
    }

    @Override
    public Bitmap getBackBitmap() {
        return pageLoader.getPrevBitmap();
    }

    @Override
    public Bitmap getNextBitmap() {
        return pageLoader.getNextBitmap();
    }

    /**
     * Redraws the current position through releaseMark, which picks the front bitmap for it.
     */
    @Override
    public void clearCache() {
        releaseMark(readingState.getMarkInfo());
    }

    /**
     * Nothing is drawn when the mark is neither the pending turn target nor the current page,
     * because getBitmapForMark then returns null.
     */
    @Override
    public void releaseMark(MarkInfo markInfo) {
        final Bitmap bitmap = getBitmapForMark(markInfo);
        if (bitmap != null) {
            setPageBitmap(markInfo, bitmap);
        }
    }

    /**
     * Called from ComposeTask.commit on the paginate thread as well as from releaseMark. The
     * content-changed event and onPaginateEnd fire only when the mark is the page now shown, and
     * onPaginateEnd is posted to the main thread.
     */
    @Override
    public void setPageBitmap(final MarkInfo markInfo, Bitmap bitmap) {
        drawPage(markInfo, bitmap);
        if (readerView != null) {
            readerView.invalidateView();
        }
        final int currentChapterIndex = readingState.getChapterIndex();
        final int currentPageIndex = readingState.getPageIndex();
        if (currentChapterIndex == markInfo.getChapterIndex()
                && currentPageIndex == markInfo.getPageIndex()) {
            PageEvents.notifyContentChanged(markInfo);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    onPaginateEnd();
                }
            });
        }
    }

    @Override
    public void setConfig(PageEventListener pageEventListener) {
        MarkInfo markInfo = readingState.getMarkInfo();
        pageLoader.updateLayer(pageEventListener, markInfo, getFrontBitmap());
    }

    /**
     * The pending turn target is matched by identity, so an equal but different MarkInfo goes to
     * the current-page branch instead. A pending mark with any other offset type returns null.
     */
    protected Bitmap getBitmapForMark(MarkInfo markInfo) {
        if (markInfo == pendingTurnPosition) {
            // backward turn
            if (markInfo.getOffsetType() == 5
                    || markInfo.getOffsetType() == 6) {
                return getBackBitmap();
            // forward turn
            } else if (markInfo.getOffsetType() == 1
                    || markInfo.getOffsetType() == 2) {
                return getNextBitmap();
            }
        } else {
            if (markInfo.getChapterIndex() == readingState.getChapterIndex()
                    && markInfo.getPageIndex() == readingState.getPageIndex()) {
                return getFrontBitmap();
            }
        }
        return null;
    }

    /**
     * Refuses while the current chapter is still being composed. Otherwise it cancels whatever
     * task is tracked, even one for another chapter, so that task's result does not commit after
     * the turn.
     */
    private boolean checkTurnAllowed() {
        final int chapterIndex = readingState.getChapterIndex();
        final boolean chapterLoaded = isChapterLoaded(chapterIndex);
        if (chapterLoaded) {
            return false;
        }
        cancelRunningTask();
        return true;
    }

    /**
     * A refused turn returns the mark from MarkInfo.ofChapter(9) and changes nothing. Only a
     * resolved position is drawn into the next bitmap and becomes pending; other results are
     * returned without drawing.
     */
    @Override
    public final MarkInfo getFirstMark() {
        if (!checkTurnAllowed()) {
            return MarkInfo.ofChapter(9);
        }
        final MarkInfo nextPosition = computeNextPosition();
        if (nextPosition.isOffsetResolved()) {
            setMarkBitmap(nextPosition, getNextBitmap());
            pendingTurnPosition = nextPosition;
        }
        return nextPosition;
    }

    /**
     * Example: chapter 2, page 4 of 10 gives chapter 2, page 5 with offset type 1. Page 9 of 10 in
     * a book of 5 chapters gives the start of chapter 3, and the last page of the last chapter
     * fires the reach-last event. A missing chapter (its count taken as -1) or a negative page
     * index skips straight to the next chapter.
     */
    private MarkInfo computeNextPosition() {
        final int chapterIndex = readingState.getChapterIndex();
        final int chapterCount = readingState.getChapterCount();
        final int pageIndex = readingState.getPageIndex();
        final ChapterInfo currentChapter = readingState.getChapter(chapterIndex);
        final int pageCount = currentChapter != null ? currentChapter.getPageCount() : -1;
        if (pageIndex >= 0 && pageIndex + 1 < pageCount) {
            return MarkInfo.forPosition(chapterIndex, pageIndex + 1, 1);
        } else if (chapterIndex + 1 < chapterCount) {
            if (SdkConfig.DEBUG) {
                SdkUtils.log("loadNextChapter");
            }
            return MarkInfo.ofChapterStart(self, chapterIndex + 1);
        }
        PageEvents.notifyReachLast();
        return MarkInfo.ofChapter(3);
    }

    /**
     * Mirror of getFirstMark: it uses the same refusal mark, and a resolved previous position is
     * drawn into the back bitmap and held as pending.
     */
    @Override
    public final MarkInfo getLastMark() {
        if (!checkTurnAllowed()) {
            return MarkInfo.ofChapter(9);
        }
        final MarkInfo previousPosition = computePrevPosition();
        if (previousPosition.isOffsetResolved()) {
            setMarkBitmap(previousPosition, getBackBitmap());
            pendingTurnPosition = previousPosition;
        }
        return previousPosition;
    }

    /**
     * Needs no page count. Page 3 of chapter 2 gives page 2 with offset type 5, page 0 of chapter
     * 2 gives the end of chapter 1, and page 0 of chapter 0 fires the reach-first event.
     */
    private MarkInfo computePrevPosition() {
        final int chapterIndex = readingState.getChapterIndex();
        final int pageIndex = readingState.getPageIndex();
        if (pageIndex > 0) {
            return MarkInfo.forPosition(chapterIndex, pageIndex - 1, 5);
        } else if (chapterIndex > 0) {
            if (SdkConfig.DEBUG) {
                SdkUtils.log("loadNextChapter");
            }
            return MarkInfo.ofChapterEnd(self, chapterIndex - 1);
        }
        PageEvents.notifyReachFirst();
        return MarkInfo.ofChapter(7);
    }

    /**
     * Clears the pending target first, so getBitmapForMark stops treating the mark as a turn. On
     * failure, layers are told the current page was recycled and the position stays. On success,
     * the position is stored through onPageShown before pageLoader.turnPage runs and the
     * turn-finished event fires.
     */
    @Override
    public void setPageDirty(MarkInfo markInfo, boolean success) {
        if (SdkConfig.DEBUG) {
            SdkUtils.log("onTurnPageEnd");
        }
        pendingTurnPosition = null;
        if (!success) {
            notifyRollback();
            return;
        }

        if (readerView == null) {
            return;
        }
        onPageShown(markInfo);
        pageLoader.turnPage();
        PageEvents.notifyTurnFinished(markInfo);
        readerView.updateContent(null);
    }

    /**
     * Only layers that supply a page listener are told. readingState keeps its mark, so the page
     * shown before the turn stays current.
     */
    private void notifyRollback() {
        MarkInfo markInfo = readingState.getMarkInfo();
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("CONTROLLER", "Notify Rollback" + markInfo);
        }
        if (layers != null) {
            for (ReaderFeature layer : layers) {
                PageEventListener pageListener = layer.getPageListener();
                if (pageListener == null) {
                    continue;
                }
                pageListener.onPageRecycled(markInfo);
            }
        }
    }

    protected void restoreBookmark(Bookmark bookmark) {
        readingState.setBookmark(bookmark);
        onPaginateEnd();
    }

    /**
     * Stores the mark, then signals a content change only when that chapter has no compose task
     * running; otherwise setPageBitmap signals after the task commits.
     */
    public void onPageShown(MarkInfo markInfo) {
        readingState.setMarkInfo(markInfo);
        onPaginateEnd();
        if (!isChapterLoaded(markInfo.getChapterIndex())) {
            PageEvents.notifyContentChanged(markInfo);
        }
    }

    /**
     * Draws at once with whatever the loader has, then, for an uncached chapter, starts a compose
     * task that redraws on commit. The new task replaces runningTask without cancelling the old
     * one.
     */
    @Override
    public void setMarkBitmap(final MarkInfo currentInfo, Bitmap bitmap) {
        final int chapterIndex = currentInfo.getChapterIndex();
        drawPage(currentInfo, bitmap);
        if (!readingState.isChapterCached(chapterIndex)) {
            final ComposeBitmapTask task = new ComposeBitmapTask(self, currentInfo, bitmap);
            runTask(task);
        }
    }

    /**
     * The mark is rebuilt from the saved bookmark, not from the current mark, and is computed
     * before clearMarkInfo runs. A cached chapter skips the immediate redraw; the
     * FirstChapterComposeTask then decides what to compose and which cached chapters to drop.
     */
    @Override
    public void reloadLayout() {
        cancelRunningTask();
        MarkInfo markInfo = MarkInfo.fromBookmark(self, readingState,
                readingState.getBookmark());
        readingState.clearMarkInfo();

        final int chapterIndex = markInfo.getChapterIndex();

        final boolean cached = readingState.isChapterCached(chapterIndex);

        if (!cached) {
            drawPage(markInfo, getFrontBitmap());
        }
        final Reader reader = self;
        final FirstChapterComposeTask remeasureTask = new FirstChapterComposeTask(reader, markInfo);
        runTask(remeasureTask);
    }

    /**
     * A negative chapter index from the URI lookup is ignored, and nothing is redrawn.
     */
    @Override
    public void jumpToUri(String pageUri) {
        final MarkInfo markInfo = MarkInfo.fromUri(readingState, self, pageUri);
        if (markInfo.getChapterIndex() < 0) {
            return;
        }
        recordMark(markInfo);
    }

    void gotoChapter(int chapterIndex) {
        recordMark(MarkInfo.ofChapterStart(self, chapterIndex));
    }

    @Override
    public void setBookmark(Bookmark bookmark) {
        final MarkInfo markInfo = MarkInfo.fromBookmark(self, readingState, bookmark);
        recordMark(markInfo);
    }

    /**
     * Moves to the start of the following chapter and returns 2, or fires the no-next-chapter
     * event and returns 4. Example: at chapter 4 of 5, the target 5 is not below the count, so 4
     * is returned.
     */
    @Override
    public int nextPage() {
        final int chapterIndex = readingState.getChapterIndex() + 1;
        final int chapterCount = getController().getChapterCount();
        if (chapterIndex >= 0 && chapterIndex < chapterCount) {
            recordMark(MarkInfo.ofChapterStart(self, chapterIndex));
            return 2;
        }
        PageEvents.notifyNoNextChapter();
        return 4;
    }

    /**
     * Lands on the start, not the end, of the previous chapter and returns 6; from chapter 0 the
     * target -1 fails the bound and 8 is returned.
     */
    @Override
    public int prevPage() {
        final int chapterIndex = readingState.getChapterIndex() - 1;
        final int chapterCount = getController().getChapterCount();
        if (chapterIndex >= 0 && chapterIndex < chapterCount) {
            recordMark(MarkInfo.ofChapterStart(self, chapterIndex));
            return 6;
        }
        PageEvents.notifyNoPrevChapter();
        return 8;
    }

    /**
     * Draws the mark into the front bitmap (held in backBitmap) and invalidates the view, then
     * stores the mark as the current position.
     */
    @Override
    public final void recordMark(MarkInfo markInfo) {
        final Bitmap backBitmap = getFrontBitmap();
        renderAndNotify(markInfo, backBitmap);
        onPageShown(markInfo);
    }

    private void renderAndNotify(MarkInfo markInfo, Bitmap frontBitmap) {
        setMarkBitmap(markInfo, frontBitmap);
        if (readerView != null) {
            readerView.invalidateView();
        }
    }

    protected void drawPage(MarkInfo markInfo, Bitmap bitmap) {
        pageLoader.drawPage(markInfo, bitmap);
    }

    @Override
    public ChapterInfo getPendingChapter(int chapterIndex) {
        return layoutEngine.getChapterSnapshot(readingState, chapterIndex);
    }

    /**
     * Delegates to layoutEngine.gotoChapter; compose tasks call this for indexes returned by
     * cacheChapter and for cached chapters more than one away from their target.
     */
    @Override
    public void removeChapter(int index) {
        layoutEngine.gotoChapter(getController(), index);
    }

    protected void onPaginateStart() {
    }

    protected void onPaginateEnd() {
    }

    @Override
    public final float getProgress() {
        return getPagePosition(readingState.getChapterIndex(),
                readingState.getPageIndex());
    }

    @Override
    public Bookmark getBookmark() {
        return readingState.getBookmark();
    }

    @Override
    public Bookmark createBookmark(int chapterIndex, int pageIndex) {
        return layoutEngine.createBookmark(readingState, chapterIndex, pageIndex);
    }

    /**
     * The page count checked is that of the current chapter, not of chapterIndex. Returns 1 only
     * for the last page of the last chapter, and every other position comes from
     * getChapterProgress. Example: in a book of 10 chapters, chapter 9, page 7 of 8 gives 1f.
     */
    @Override
    public float getPagePosition(int chapterIndex, int pageIndex) {
        final ChapterInfo chapter = getChapter(readingState.getChapterIndex());
        if (chapter != null) {
            final int chapterPageCount = chapter.getPageCount();
            if (chapterPageCount > 0 && isLastPage(chapterIndex, pageIndex)) {
                return 1f;
            }
        }
        return getChapterProgress(chapterIndex, pageIndex);
    }

    /**
     * Progress just past the given page, computed as the progress of the page after it.
     */
    @Override
    public float getOffsetProgress(int chapterIndex, int pageIndex) {
        return getChapterProgress(chapterIndex, pageIndex + 1);
    }

    /**
     * Any chapter but the last gives false. In the last chapter a page count of 0 or below counts
     * every page as last, and a missing chapter gives false.
     */
    private boolean isLastPage(int chapterIndex, int pageIndex) {
        final int chapterCount = readingState.getChapterCount();
        if (chapterIndex != chapterCount - 1) {
            return false;
        }
        final ChapterInfo chapter = getChapter(chapterIndex);
        if (chapter != null) {
            int pageCount = chapter.getPageCount();
            return pageCount <= 0 || pageIndex == pageCount - 1;
        }
        return false;
    }

    /**
     * Like getChapterName, getAnnotations and the rect and selection queries below, this passes
     * the chapter and page from readingState, so it acts on the page shown rather than on a
     * pending turn target.
     */
    @Override
    public ImageHolder getTouchTarget(float touchX, float touchY) {
        return layoutEngine.getClickedObject(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex(),
                touchX, touchY);
    }

    @Override
    public int getBookmarkPageIndex(Bookmark bookmark) {
        return layoutEngine.getBookmarkIndex(readingState, bookmark);
    }

    @Override
    public int getChapterIndexByUri(String uri) {
        return layoutEngine.findChapterIndex(readingState, uri);
    }

    @Override
    public int getPageIndexByUri(String uri) {
        return layoutEngine.getChapterPosition(readingState, uri);
    }

    @Override
    public String getChapterName(int level) {
        return layoutEngine.getPageText(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex(),
                level);
    }

    @Override
    public List<SentenceInfo> getAnnotations() {
        return layoutEngine.getSentences(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex());
    }

    @Override
    public List<Rect> getRectsAt(float touchX, float touchY) {
        return layoutEngine.getRectsInArea(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex(),
                touchX, touchY);
    }

    @Override
    public List<Rect> getSelectionRects(Point start, Point end) {
        return layoutEngine.getRectsBetween(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex(),
                start, end);
    }

    @Override
    public SdkSelectionInfo getSelectionInfo(Point start, Point end) {
        return layoutEngine.getSelection(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex(),
                start, end);
    }

    @Override
    public List<Rect> getHighlightRects(int pos0, int pos1) {
        return layoutEngine.getSelectionRects(readingState,
                readingState.getChapterIndex(), readingState.getPageIndex(),
                pos0, pos1);
    }

    /**
     * Drops the task when the book is not open or the executor is gone. runningTask is set before
     * submission so isChapterLoaded sees the task at once; after the task runs, the field is
     * cleared only if it still holds this task, so a newer task stays tracked.
     */
    private synchronized void runTask(final ComposeTask task) {
        if (!readingState.isOpen()) {
            return;
        }
        if (paginateExecutor != null) {
            this.runningTask = task;
            paginateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    synchronized (BaseReaderController.this) {
                        if (BaseReaderController.this.runningTask == task) {
                            BaseReaderController.this.runningTask = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Only flags the task; runningTask is left set, so isChapterLoaded keeps reporting the chapter
     * until the task's run ends.
     */
    protected synchronized void cancelRunningTask() {
        if (runningTask != null) {
            runningTask.cancel();
        }
    }

    /**
     * Hands the resource to the engine, then reads the chapter back by its index and stores it
     * with setChapter; chapter must not be null.
     */
    @Override
    public void setReadListener(ChapterResource chapter) {
        layoutEngine.setChapterInfo(readingState, chapter);
        final int index = chapter.getChapterIndex();
        setChapter(index, layoutEngine.getChapterAt(getController(), index));
    }

    /**
     * Composes the mark's chapter into the bitmap it was given.
     */
    public static class ComposeBitmapTask extends ComposeTask {

        ComposeBitmapTask(Reader reader, MarkInfo markInfo, Bitmap backBitmap) {
            super(reader, markInfo, backBitmap);
        }

        @Override
        void compose() {
            composeMark(mark, bitmap);
        }
    }

    public static class FirstChapterComposeTask extends ComposeTask {

        /**
         * Captures the front bitmap when the task is built, not when it runs.
         */
        FirstChapterComposeTask(Reader reader, MarkInfo mark) {
            super(reader, mark, reader.getFrontBitmap());
        }

        /**
         * Example: target chapter 5 with cached indexes [3, 4, 5, 6, 8]. Chapter 5 is cached, so
         * only resetLastPosition runs for it; then 4, 5 and 6 are recomposed from the engine, and
         * 3 and 8 are removed. An uncached target is composed first and is absent from the list,
         * so it is not composed twice.
         */
        @Override
        void compose() {
            final List<Integer> cachedIndexes = reader.getController().takeCachedIndexes();
            final int chapterIndex = mark.getChapterIndex();
            if (!cachedIndexes.contains(chapterIndex)) {
                composeMark(mark, bitmap);
                if (SdkConfig.DEBUG) {
                    SdkUtils.logTagged("CONTROLLER", "first compose chapter");
                }
            } else {
                PageEvents.resetLastPosition();
            }
            // keep neighbouring chapters, drop the rest
            for (Integer index : cachedIndexes) {
                if (Math.abs(chapterIndex - index) <= 1) {
                    composePending(index);
                } else {
                    reader.removeChapter(index);
                }
            }
        }
    }

    /**
     * Holds its reader, mark and bitmap for its whole life. cancelled is atomic because cancel is
     * called from the caller's thread while run checks the flag on the paginate thread.
     */
    public static abstract class ComposeTask implements Runnable {
        final Reader reader;
        final MarkInfo mark;
        final Bitmap bitmap;
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        ComposeTask(Reader reader, MarkInfo mark, Bitmap bitmap) {
            this.reader = reader;
            this.mark = mark;
            this.bitmap = bitmap;
        }

        abstract void compose();

        @Override
        public final void run() {
            // compose always runs to the end, even when the task was cancelled before it started;
            // cancellation only stops the commit that redraws the page.
            compose();
            if (cancelled.get()) {
                return;
            }
            commit();
        }

        int getChapterIndex() {
            return mark.getChapterIndex();
        }

        void cancel() {
            cancelled.set(true);
        }

        final void commit() {
            reader.setPageBitmap(mark, bitmap);
        }

        /**
         * Lays the chapter out through the reader for this mark and bitmap, then applies it like
         * any other chapter.
         */
        void composeMark(MarkInfo mark, Bitmap bitmap) {
            final ChapterInfo snapshot = reader.getChapterForMark(mark, bitmap);
            applyChapter(mark.getChapterIndex(), snapshot);
        }

        void composePending(int chapterIndex) {
            final ChapterInfo chapter = reader.getPendingChapter(chapterIndex);
            applyChapter(chapterIndex, chapter);
        }

        /**
         * A null chapter is ignored. Otherwise the chapter is stored on the reader before it is
         * cached, and any index that cacheChapter returns is removed through removeChapter.
         */
        void applyChapter(int index, ChapterInfo chapter) {
            if (chapter == null) {
                return;
            }
            reader.setChapter(index, chapter);
            Integer cached = reader.getController().cacheChapter(index, chapter);
            if (cached == null) {
                return;
            }
            reader.removeChapter(cached);
        }
    }
}
