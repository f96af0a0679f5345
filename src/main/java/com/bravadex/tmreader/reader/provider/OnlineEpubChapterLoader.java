/*
 * Loads the chapters of an online EPUB book for the reader SDK and keeps each chapter's access
 * state in a shared ChapterStateCache keyed by chapter index. attachChapter sets a starting state
 * code from the book's purchase info and the chapter's flags. loadChapter hands a ChapterLoadTask
 * to the task runner, which checks the book and purchase state, downloads the chapter file when it
 * is missing, stores the resulting code as the chapter state, and reports success or skip on the
 * main thread. Each load that is not cancelled, and each chapter error, queues a prefetch of
 * nearby chapters; onDestroy stops the task runner.
 */
package com.bravadex.tmreader.reader.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdkadapter.cache.ChapterCallback;
import com.bravadex.android.readsdkadapter.cache.ChapterController;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.book.ChapterIndexListener;
import com.bravadex.tmreader.reader.book.ReaderTaskRunner;
import com.bravadex.tmreader.reader.book.provider.bean.ApiResult;
import com.bravadex.tmreader.reader.book.provider.bean.ChapterLoadResult;
import com.bravadex.tmreader.reader.business.error.ErrorCodes;
import com.bravadex.tmreader.reader.core.R;
import com.bravadex.tmreader.reader.model.ChapterAccessState;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在线epub电子书的章节加载类。
 */
public class OnlineEpubChapterLoader implements ChapterController {
    private final Activity activity;
    private final EpubDataProvider chapterCache;
    private final ReaderSdk readController;
    private final PayBookInfo purchaseInfo;
    /**
     * Runs both the single-chapter load tasks and the prefetch tasks; this class's onDestroy
     * forwards to its onDestroy.
     */
    private final ReaderTaskRunner taskRunner = new ReaderTaskRunner();
    private final ChapterStateCache chapterInfoStore;
    private final ChapterIndexListener loadCallback;
    /**
     * Bound to the main looper, so load callbacks posted through it run on the UI thread whatever
     * thread the task ran on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Purchase info is read from the data provider once, here at construction, so chapterCache
     * must not be null.
     */
    OnlineEpubChapterLoader(Activity activity, ReaderSdk readController, ChapterStateCache chapterInfoStore,
                            EpubDataProvider chapterCache, ChapterIndexListener callback) {
        this.activity = activity;
        this.readController = readController;
        this.chapterInfoStore = chapterInfoStore;
        this.purchaseInfo = chapterCache.getBookInfo();
        this.chapterCache = chapterCache;
        this.loadCallback = callback;
    }

    @Override
    public void attachChapter(ChapterInfo chapterInfo) {
        // Computed before any state is touched; it is true only when the book is neither paid nor
        // free and the chapter carries flag 2.
        boolean isChapterCached = isChapterCached(chapterInfo);
        ChapterAccessState readState = chapterInfoStore.getChapterState(chapterInfo.getChapterIndex());
        // Reuses the cached state for this index or registers a new one, so later loads update the
        // same entry.
        if (readState == null) {
            readState = new ChapterAccessState();
            chapterInfoStore.putChapterStateIfAbsent(chapterInfo.getChapterIndex(), readState);
        }
        readState.setChapterIndex(chapterInfo.getChapterIndex());
        readState.setInnerFrontColor(chapterInfo.getInnerFrontColor());
        readState.setBackgroundColor(chapterInfo.getInnerBgColor());
        // Loaded mirrors whether the chapter already knows its page count.
        readState.setLoaded(chapterInfo.hasPageCount());
        readState.setPageIndexes(chapterInfo.getFsPages());

        // Starting state codes are -4 when the chapter is blocked by purchase, 1 when it is
        // readable without download, and -6 while a download is still needed; a later load
        // replaces this with the load's result code.
        if (isChapterCached) {
            // 当前章节需要购买
            readState.setState(-4);
        } else if (!shouldDownload(chapterInfo)) {
            // 无需下载的话，则可以阅读
            readState.setState(1);
        } else {
            // 需要下载时，先把章节的状态设置为-6
            readState.setState(-6);
        }
    }

    @Override
    public void onChapterReady(ChapterInfo chapterInfo) {
    }

    @Override
    public boolean isChapterCached(ChapterInfo chapterInfo) {
        // Paid or free books never block. Otherwise a non-null chapter with flag 2 does; for
        // example, an unpaid, non-free book with a flag-2 chapter returns true.
        return !(purchaseInfo.isPaid() || purchaseInfo.isFree()) && chapterInfo != null && chapterInfo.hasFlag2();
    }

    @Override
    public boolean shouldDownload(ChapterInfo chapterInfo) {
        // A download is needed only for a non-null, non-blocked chapter that carries flag 4.
        return !isChapterCached(chapterInfo) && chapterInfo != null && chapterInfo.hasFlag4();
    }

    @Override
    public boolean isPreloading(int chapterIndex) {
        return chapterInfoStore.isChapterDownloading(chapterIndex);
    }

    @Override
    public void loadChapter(ChapterInfo chapterInfo, ChapterCallback callback) {
        // A null chapter is dropped silently, so no callback fires for it.
        if (chapterInfo == null) {
            return;
        }
        taskRunner.runTask(new ChapterLoadTask(chapterInfo, callback));
    }

    @Override
    public void onChapterError(int chapterIndex) {
        // An error on a chapter still triggers a prefetch around it, so its neighbours are fetched
        // even when this one failed.
        prefetchChapters(chapterIndex);
    }

    @Override
    public void onDestroy() {
        taskRunner.onDestroy();
    }

    /**
     * 章节缓存成功或者遇到缓存错误时启动章节缓存任务
     *
     * @param chapterIndex 触发提前缓存任务的章节号
     */
    private void prefetchChapters(int chapterIndex) {
        int fromIndex;
        int offset;
        // The window starts one chapter before the trigger and spans offset + 1 indices,
        // inclusive. For example, index 0 gives 0..6 (7 chapters) and index 5 gives 4..11 (8
        // chapters), so the trigger and up to six following chapters are covered.
        if (chapterIndex == 0) {
            fromIndex = 0;
            offset = 6;
        } else {
            fromIndex = chapterIndex - 1;
            offset = 7;
        }
        List<ChapterResource> downloadInfos = collectPrefetchChapters(fromIndex, offset);
        if (!CollectionUtils.isEmpty(downloadInfos)) {
            startPrefetch(downloadInfos);
        }
    }

    /**
     * 查询指定范围内的需要预缓存的章节
     *
     * @param fromIndex 数据查询起始索引，包含该索引
     * @param offset    偏移量
     * @return 需要预缓存的ChapterResource集合
     */
    private List<ChapterResource> collectPrefetchChapters(int fromIndex, int offset) {
        int chapterCount = readController.getChapterCount();
        // With no chapters there is nothing to scan, and null is returned instead of a list.
        if (chapterCount <= 0) {
            return null;
        }
        List<ChapterResource> resources = new ArrayList<>();
        // Walks every index but keeps only fromIndex through fromIndex + offset, both inclusive;
        // indices past the chapter count never occur, so a window near the end of the book
        // shrinks.
        for (int i = 0; i < chapterCount; i++) {
            if (i < fromIndex || i > fromIndex + offset) {
                continue;
            }
            ChapterInfo chapterInfo = readController.getReaderController().getChapter(i);
            if (chapterInfo != null) {
                ChapterResource downloadInfo = chapterInfo.getOnlineInfo();
                if (downloadInfo == null) {
                    continue;
                }
                // Chapters without the normal bit (value 4) are skipped.
                boolean isNormal = isNormalChapter(chapterInfo.getFlag());
                if (!isNormal) {
                    continue;
                }
                // Paid chapters (bit value 2) are skipped unless the book is paid or free.
                boolean isPay = isPayChapter(chapterInfo.getFlag());
                boolean hasPermission = purchaseInfo.isPaid() || purchaseInfo.isFree();
                if (isPay && !hasPermission) {
                    // 付费章节，并且无权限
                    continue;
                }

                String downloadUrl = downloadInfo.getOnlineUrl();
                String filePath = downloadInfo.getInnerPath();
                // Both a URL and an inner path must be present, although the download step
                // resolves its file path from the local path instead.
                if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(filePath)) {
                    continue;
                }
                resources.add(downloadInfo);
            }
        }
        return resources;
    }

    /**
     * 启动章节预缓存任务
     */
    private void startPrefetch(List<ChapterResource> downloadInfos) {
        // The task copies the list into its own Vector, so the caller's list is not shared with
        // it.
        taskRunner.runBackgroundTask(new ChapterDownloadTask(chapterCache, downloadInfos));
    }

    /**
     * 从网络下载章节内容，并保存到文件
     */
    private class ChapterDownloadTask implements ReaderTaskRunner.CancellableTask {
        /**
         * Queue of chapters still to fetch, consumed from the front in list order.
         */
        private Vector<ChapterResource> pendingChapters = new Vector<>();
        /**
         * Cleared by cancel and checked between chapters and after each download, so a cancelled
         * task stops without notifying.
         */
        private AtomicBoolean running;
        private EpubDataProvider chapterCache;

        ChapterDownloadTask(EpubDataProvider chapterCache, List<ChapterResource> chapters) {
            pendingChapters.clear();
            pendingChapters.addAll(chapters);
            running = new AtomicBoolean(true);
            this.chapterCache = chapterCache;
        }

        @Override
        public void cancel() {
            running.set(false);
        }

        @Override
        public void run() {
            // One chapter is fully handled before the flag and queue size are checked again.
            while (running.get() && pendingChapters.size() > 0) {
                ChapterResource chapter = pendingChapters.get(0);
                pendingChapters.remove(0);
                // A negative chapter index ends the whole task and drops any chapters still
                // queued.
                if (chapter.getChapterIndex() < 0) {
                    // 章节号无效时停止预下载
                    break;
                }
                downloadChapter(chapter);
            }
        }

        private void downloadChapter(ChapterResource downloadInfo) {
            if (chapterCache == null) {
                // 章节下载器已经失效
                return;
            }
            String downloadUrl = downloadInfo.getOnlineUrl();
            // Uses the resource's local path and falls back to the provider's path for the chapter
            // index; the resolved path is written back onto the resource even when it is empty.
            String filePath = downloadInfo.getLocalPath();
            int fileLen = downloadInfo.getByteSize();
            if (TextUtils.isEmpty(filePath)) {
                filePath = chapterCache.getResourcePath(String.valueOf(downloadInfo.getChapterIndex()));
            }
            downloadInfo.setLocalPath(filePath);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            // A file already on disk counts as loaded without downloading, unless the task was
            // cancelled.
            if (new File(filePath).exists()) {
                if (!running.get()) {
                    return;
                }
                onChapterLoaded(downloadInfo);
                return;
            }
            // The expected byte size is passed along with the URL and path. Only code 200 counts
            // as success; any other result, including null, is dropped without notice and the loop
            // moves on.
            ApiResult apiResult = chapterCache.downloadToFile(downloadUrl, filePath, fileLen);
            if (!running.get()) {
                return;
            }
            if (apiResult != null && 200 == apiResult.getCode()) {
                onChapterLoaded(downloadInfo);
            }
        }
    }

    /**
     * Shared by prefetch and single loads: passes the resource to the reader SDK through
     * setReaderListener, then tells the index listener which chapter is ready. It is called from
     * the prefetch task and, through the handler, on the main thread.
     */
    private void onChapterLoaded(ChapterResource downloadInfo) {
        readController.setReaderListener(downloadInfo);
        if (loadCallback != null) {
            loadCallback.onChapterIndexChanged(downloadInfo.getChapterIndex());
        }
    }

    /**
     * 加载单章任务
     */
    private class ChapterLoadTask implements ReaderTaskRunner.CancellableTask {
        private ChapterInfo chapterInfo;
        private ChapterCallback chapterCallback;
        /**
         * Set by cancel; checked after the file work, so a cancelled task posts no callback and
         * starts no prefetch.
         */
        private AtomicBoolean cancelled;

        ChapterLoadTask(ChapterInfo chapterInfo, ChapterCallback chapterCallback) {
            this.chapterInfo = chapterInfo;
            this.chapterCallback = chapterCallback;
            this.cancelled = new AtomicBoolean(false);
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void run() {
            final ChapterResource chapter = chapterInfo.getOnlineInfo();
            // Without online info the chapter cannot be fetched, so it is reported as skipped at
            // once.
            if (chapter == null) {
                notifyLoadFailed();
                return;
            }

            final Context context = MelneTroApplication.getAppContext();
            // 调用接口进行章节下载
            ChapterLoadResult result = buildChapterResult(context, chapter);
            // 根据错误码是否需要退出当前页面
            if (result != null && handleFatalError(result)) {
                return;
            }
            if (cancelled.get()) {
                return;
            }

            // 预缓存附近的章节
            prefetchChapters(chapterInfo.getChapterIndex());
            if (AppConfig.DEBUG) {
                Log.d("OnlineEpubChapterLoader", "handler info mCid:" + chapterInfo.getChapterIndex());
            }

            if (result == null) {
                notifyLoadFailed();
                return;
            }

            boolean isFromLocal = result.isFromLocal();
            // 更新章节的状态
            updateChapterLoadState(result);

            // Success means the file is on disk. Every other result, including purchase blocks and
            // download failures, reports the chapter as skipped after its state code is stored.
            if (isFromLocal) {
                notifyLoadSuccess(chapter);
            } else {
                notifyLoadFailed();
            }
        }

        private ChapterLoadResult buildChapterResult(Context context, ChapterResource chapter) {
            ChapterLoadResult result = new ChapterLoadResult();
            // Missing purchase info yields code -3 with the book-info error text.
            if (purchaseInfo == null) {
                result.setResultCode(-3);
                applyErrorMessage(context, result, -3);
                return result;
            }

            result.setCid(String.valueOf(chapterInfo.getChapterIndex()));
            // For a book not in normal state, the result comes only from checkPurchaseState:
            // 20301, 20302 or -5, or the default 0 when none applies. In every case fromLocal
            // stays 0, so the chapter is skipped.
            if (!purchaseInfo.isNormalState()) {
                // 书籍不能阅读时（关闭、隐藏、下架），章节不能阅读
                checkPurchaseState(context, result, purchaseInfo);
                return result;
            }

            String filePath = chapter.getLocalPath();
            if (TextUtils.isEmpty(filePath)) {
                // Same path fallback as prefetch: the local path, else the provider's path for the
                // chapter index.
                filePath = chapterCache.getResourcePath(String.valueOf(chapterInfo.getChapterIndex()));
            }
            if (TextUtils.isEmpty(filePath)) {
                // 章节路径为空
                result.setResultCode(-1);
                applyErrorMessage(context, result, -1);
                return result;
            }

            if (TextUtils.isEmpty(chapter.getOnlineUrl())) {
                result.setResultCode(-1);
                applyErrorMessage(context, result, -1);
                return result;
            }

            // The pay check here uses the resource's flag 2, together with the same paid-or-free
            // rule as isChapterCached.
            boolean isPay = chapter.hasFlag2(); // 章节是否收费
            boolean isPaid = purchaseInfo.isPaid() || purchaseInfo.isFree(); // 是否有章节权限
            // 收费但是没有权限
            if (isPay && !isPaid) {
                result.setResultCode(-4);
                result.setMsg(context.getResources().getString(R.string.chapter_need_buy));
            } else {
                // 收费且有权限，或者免费
                boolean fileExist = new File(filePath).exists();
                // An existing file goes straight to success, with no size check.
                if (fileExist) {
                    //章节已下载
                    result.setFromLocal(1);
                    result.setResultCode(1);
                } else {
                    // 需要进行下载
                    boolean canDownload = checkPurchaseState(context, result, purchaseInfo);// 判断能否下载
                    if (!canDownload) {
                        return result;
                    }

                    ApiResult apiResult = chapterCache.downloadToFile(chapter.getOnlineUrl(), filePath, chapter.getByteSize());
                    // A null result or any code other than 200 becomes -1 with the content error
                    // text.
                    if (apiResult == null || 200 != apiResult.getCode()) {
                        result.setResultCode(-1);
                        applyErrorMessage(context, result, -1);
                    } else {
                        result.setFromLocal(1);
                        result.setResultCode(1);
                    }
                }
            }
            return result;
        }

        /**
         * 根据错误码是否需要退出当前页面
         *
         * @return 是否需要退出当前页面
         */
        private boolean handleFatalError(ChapterLoadResult result) {
            // Only results that ErrorCodes counts as account errors show their message and close
            // the activity.
            if (ErrorCodes.isAccountError(result.getResultCode())) {
                ToastHelper.showText(result.getMsg());
                if (activity != null) {
                    activity.finish();
                    return true;
                }
            }
            return false;
        }

        private void notifyLoadSuccess(final ChapterResource chapter) {
            // Nothing is posted without a chapter callback, so onChapterLoaded is skipped too in
            // that case; otherwise both run on the main thread in that order.
            if (chapterCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChapterLoaded(chapter);
                        if (chapterCallback != null) {
                            chapterCallback.onChapterLoaded(chapterInfo);
                        }
                    }
                });
            }
        }

        private void notifyLoadFailed() {
            // Posts onChapterSkipped on the main thread; with no callback the failure is silent.
            if (chapterCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        chapterCallback.onChapterSkipped(chapterInfo);
                    }
                });
            }
        }

        /**
         * 根据下载状态，更改章节的状态属性
         */
        private void updateChapterLoadState(ChapterLoadResult result) {
            // Creates and registers a state when none exists for this index, then stores the
            // result code as the state, for example 1 after a download or -4 for an unpaid
            // chapter.
            ChapterAccessState readState = chapterInfoStore.getChapterState(chapterInfo.getChapterIndex());
            if (readState == null) {
                readState = new ChapterAccessState();
                readState.setChapterIndex(chapterInfo.getChapterIndex());
                readState.setInnerFrontColor(chapterInfo.getInnerFrontColor());
                readState.setPageIndexes(chapterInfo.getFsPages());
                readState.setLoaded(chapterInfo.hasPageCount());
                chapterInfoStore.putChapterStateIfAbsent(chapterInfo.getChapterIndex(), readState);
            }
            readState.setState(result.getResultCode());
        }
    }

    // 公用方法区域区域------------------------------START---------------

    /**
     * 判断是否为正常的实体章节
     *
     * @param mark 章节的标识属性
     * @return 是否为正常章节
     */
    private boolean isNormalChapter(int mark) {
        // Bit value 4 marks a normal chapter; for example, flag 6 passes both this check and the
        // pay check.
        return (mark & 4) == 4;
    }

    /**
     * 判断是否为付费章节
     *
     * @param mark 章节的标识属性
     * @return 章节是否为付费
     */
    private boolean isPayChapter(int mark) {
        // Bit value 2 marks a paid chapter.
        return (mark & 2) == 2;
    }

    /**
     * 书籍关闭、章节隐藏时章节不能阅读；下架时设置下架状态
     */
    private boolean checkPurchaseState(Context context, ChapterLoadResult result, PayBookInfo purchaseInfo) {
        // Checked in order, and the first match wins: a hidden book (20301) and hidden content
        // (20302) return false, while off-shelf (-5) returns true; the value 2 marks each of these
        // states.
        if (2 == purchaseInfo.getBookHideState()) {
            result.setResultCode(20301);
            result.setMsg(context.getResources().getString(R.string.book_close));
            return false;
        }

        // 章节隐藏状态
        if (2 == purchaseInfo.getReadHideState()) {
            result.setResultCode(20302);
            result.setMsg(context.getResources().getString(R.string.bookcontent_close));
            return false;
        }

        if (2 == purchaseInfo.getShelfStatus()) {
            // 下架
            result.setResultCode(-5);
            result.setMsg(context.getResources().getString(R.string.bookcontent_offshelf));
            return true;
        }

        return true;
    }

    /**
     * 错误返回码，设置对应的错误文案
     *
     * @param context Context
     * @param result  ChapterLoadResult
     * @param code    错误码
     */
    private void applyErrorMessage(Context context, ChapterLoadResult result, int code) {
        // Sets the code again and picks the matching message; codes outside the listed cases leave
        // the message as it was.
        result.setResultCode(code);
        switch (code) {
            case -7:
                result.setMsg(context.getResources().getString(R.string.no_net));
                break;

            // 书籍关闭，不能阅读
            case 20301:
                result.setMsg(context.getResources().getString(R.string.book_close));
                break;
            case -4:
                result.setMsg(context.getResources().getString(R.string.chapter_need_buy));
                break;
            case -3:
                result.setMsg(context.getResources().getString(R.string.bookinfo_error));
                break;
            case -2:
                result.setMsg(context.getResources().getString(R.string.catalog_error));
                break;
            case -1:
                result.setMsg(context.getResources().getString(R.string.bookcontent_error));
                break;
            case 20303:
                result.setMsg(context.getResources().getString(R.string.bookcontent_offshelf));
                break;
            default:
                break;
        }
    }
}
