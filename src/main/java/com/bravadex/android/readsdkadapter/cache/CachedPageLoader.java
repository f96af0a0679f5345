/*
 * Extends the SDK page navigator so that chapter loading and page drawing go through an optional
 * ChapterController and PageImageLoader. If a mark's chapter needs downloading, a
 * ChapterBitmapTask is queued and handed to the controller, and its callback later supplies the
 * bitmap for that mark. A chapter that is neither downloaded nor cached falls back to the
 * superclass result, with its catalog page indexes filled in. Both collaborators are set after
 * construction through attach and setImageLoader, and every use checks them for null.
 * cancelRunningTask and onDestroy cancel the queued tasks and pass the cancel or release on to the
 * image loader.
 */
package com.bravadex.android.readsdkadapter.cache;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.PageNavigator;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自定义的页面加载类。
 * <p>负责处理页面异步加载的任务。</p>
 */
public class CachedPageLoader extends PageNavigator {
    /**
     * Decides between download, cache and fallback. While it is null, getChapterForMark always
     * returns null and only the superclass paths are used.
     */
    private ChapterController chapterController;
    private PageImageLoader imageLoader;
    /**
     * 异步任务列表
     */
    private List<CancelableTask> pendingTasks = new CopyOnWriteArrayList<>();

    /**
     * Call before chapters are requested, otherwise no download routing or controller
     * notifications take place.
     */
    public void attach(ChapterController chapterController) {
        this.chapterController = chapterController;
    }

    public void setImageLoader(PageImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Three cases. If the chapter needs download, a task is queued and null is returned so that
     * the bitmap arrives later through the callback. If it is not cached, the superclass result is
     * returned, but only when it has a page count, and catalog indexes that are still unset are
     * filled in. Otherwise, whether the chapter is cached or there is no controller, the
     * controller is told of a chapter error and null is returned.
     */
    @Override
    public ChapterInfo getChapterForMark(MarkInfo markInfo, Bitmap bitmap) {
        ChapterInfo chapter = layoutEngine.getChapter(getController(), markInfo.getChapterIndex());
        attachChapter(chapter);
        if (chapterController != null
                && chapterController.shouldDownload(chapter)) {
            if (SdkConfig.DEBUG) {
                SdkUtils.log("download chapter=" + chapter.getChapterIndex());
            }
            if (chapterController != null) {
                ChapterBitmapTask task = new ChapterBitmapTask(markInfo);
                // The task is added before loadChapter so that cancelTasks can reach it and so
                // that a callback running inside loadChapter finds it in the list to remove.
                pendingTasks.add(task);
                chapterController.loadChapter(chapter, task);
            }
        } else if (chapterController != null
                && !chapterController.isChapterCached(chapter)) {
            ChapterInfo pre = super.getChapterForMark(markInfo, bitmap);
            attachChapter(pre);
            notifyChapterError(markInfo.getChapterIndex());
            if (pre != null && pre.hasPageCount()) {
                // force=false touches only catalog entries whose page index is still negative.
                refreshPageIndexes(pre, false);
                return pre;
            }
        } else {
            notifyChapterError(markInfo.getChapterIndex());
        }
        return null;
    }

    /**
     * Every catalog entry of the chapter gets its page index refreshed, and the loader's cached
     * image layouts for that chapter are dropped so that they are read again from the engine.
     */
    @Override
    public ChapterInfo getPendingChapter(int chapterIndex) {
        ChapterInfo nextChapter = super.getPendingChapter(chapterIndex);
        attachChapter(nextChapter);
        if (nextChapter != null && nextChapter.hasPageCount()) {
            refreshPageIndexes(nextChapter, true);
        }
        if (imageLoader != null) {
            imageLoader.clearChapter(chapterIndex);
        }
        return nextChapter;
    }

    /**
     * 让ChapterController持有最新的章节引用。
     */
    private void attachChapter(ChapterInfo chapter) {
        if (chapterController != null && chapter != null) {
            chapterController.attachChapter(chapter);
        }
    }

    /**
     * 释放章节后清理该章节的布局缓存。
     */
    @Override
    public void removeChapter(int chapterIndex) {
        super.removeChapter(chapterIndex);
        if (imageLoader != null) {
            imageLoader.clearChapter(chapterIndex);
        }
    }

    /**
     * Once the catalog exists, the controller is given the chapter at the reader's current
     * position.
     */
    @Override
    protected void onCatalogReady() {
        if (chapterController != null) {
            ChapterInfo detail = getChapter(getController().getChapterIndex());
            if (detail != null) {
                chapterController.onChapterReady(detail);
            }
        }
    }

    /**
     * For composed marks, the image loader first resolves local paths for the page's online
     * images, and then the superclass draws.
     */
    @Override
    protected void drawPage(MarkInfo markInfo, Bitmap bitmap) {
        if (imageLoader != null && markInfo.isComposed()) {
            ChapterInfo chapterInfo = getChapter(markInfo.getChapterIndex());
            imageLoader.loadChapterImages(markInfo, chapterInfo);
        }
        super.drawPage(markInfo, bitmap);
    }

    /**
     * Cancels this class's chapter tasks and the loader's image tasks before the superclass
     * cancels its own work.
     */
    @Override
    protected void cancelRunningTask() {
        cancelTasks();
        if (imageLoader != null) {
            imageLoader.cancelAll();
        }
        super.cancelRunningTask();
    }

    private void cancelTasks() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        // A snapshot is taken and the list cleared, so callbacks that remove themselves while
        // cancel runs do not change the list being iterated.
        List<CancelableTask> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (CancelableTask task : tasks) {
            task.cancel();
        }
    }

    /**
     * Looks up the engine position of each catalog entry of the chapter by URI and ignores
     * negative results. Example: with force=false, an entry at 3 is skipped, and an entry at -1
     * for which the engine returns 5 becomes 5.
     */
    private void refreshPageIndexes(ChapterInfo chapter, boolean force) {
        int chapterIndex = chapter.getChapterIndex();
        for (TocItem toc : getCatalog()) {
            if (toc.getChapterIndex() == chapterIndex) {
                if (!force && toc.getPageIndex() >= 0) {
                    continue;
                }
                String uri = toc.getUri();
                int realIndex = layoutEngine.getChapterPosition(getController(), uri);
                if (realIndex >= 0) {
                    toc.setPageIndex(realIndex);
                }
            }
        }
    }

    private void notifyChapterError(int chapterIndex) {
        if (chapterController != null) {
            chapterController.onChapterError(chapterIndex);
        }
    }

    /**
     * Reports true while the controller has a load task for the chapter, and otherwise defers to
     * the superclass.
     */
    @Override
    public boolean isChapterLoaded(int chapterIndex) {
        if (chapterController != null
                && chapterController.isPreloading(chapterIndex)) {
            return true;
        }
        return super.isChapterLoaded(chapterIndex);
    }

    /**
     * Releases the superclass, the controller and the loader, then cancels any chapter tasks still
     * queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chapterController != null) {
            chapterController.onDestroy();
        }
        if (imageLoader != null) {
            imageLoader.onDestroy();
        }
        cancelTasks();
    }

    private interface CancelableTask {
        /**
         * 取消任务。
         */
        void cancel();
    }

    /**
     * Callback for one mark. onChapterLoaded ignores a null chapter or a cancelled task and
     * otherwise sets the mark's bitmap through setMarkBitmap. onChapterSkipped sets it through
     * setPageBitmap without checking the cancel flag.
     */
    private class ChapterBitmapTask implements ChapterCallback, CancelableTask {
        private final MarkInfo position;
        /**
         * Atomic so that cancel and the callbacks can run on different threads without locking.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        private ChapterBitmapTask(MarkInfo position) {
            this.position = position;
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void onChapterLoaded(ChapterInfo chapter) {
            if (chapter == null) {
                return;
            }
            if (cancelled.get()) {
                return;
            }
            Bitmap bitmap = getBitmapForMark(position);
            if (bitmap != null) {
                setMarkBitmap(position, bitmap);
            }
            pendingTasks.remove(this);
        }

        @Override
        public void onChapterSkipped(ChapterInfo chapter) {
            Bitmap pre = getBitmapForMark(position);
            if (pre != null) {
                setPageBitmap(position, pre);
            }
            pendingTasks.remove(this);
        }
    }
}
