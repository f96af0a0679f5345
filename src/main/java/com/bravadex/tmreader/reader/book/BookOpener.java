/*
 * Ties one book's reading session to the reader SDK, the activity lifecycle and the purchase flow.
 * Opening runs as a chained task: a UI step marks the model and notifies the listener, a worker
 * step fetches the book detail from the host, and a final UI step validates the result, stores the
 * file path and opens the file asynchronously in the SDK. The catalog list is shared state, and
 * changes to it or to its entries' paid or free flags are pushed to the registered chapter-list
 * callbacks. Lifecycle methods forward start and stop to the SDK and swap the system screen-off
 * timeout, saving the prior value on resume and restoring it on pause. After a purchase or unlock,
 * the book is re-laid out and repositioned once a decrypt key is present, and the key is fetched
 * first when it is missing.
 */
package com.bravadex.tmreader.reader.book;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ActionCallback;
import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.SystemSettingsUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.buy.api.BuyGuideHelper;
import com.bravadex.tmreader.common.buy.api.BuyInfo;
import com.bravadex.tmreader.common.buy.api.BuyListener;
import com.bravadex.tmreader.common.buy.api.BuyOrderInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.activity.ReaderBaseActivity;
import com.bravadex.tmreader.reader.activity.ReaderRecomActivity;
import com.bravadex.tmreader.reader.book.provider.bean.ChapterDownloadInfo;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.reader.business.ReaderLocation;
import com.bravadex.tmreader.reader.business.error.ErrorCodes;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.model.ReaderFlags;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单本书的阅读周期管理器
 */
public class BookOpener implements ReaderPresenter {
    /**
     * 调试标记
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    private final ReaderSdk readSdk;
    private final ChapterStateCache bookModel;
    private final PayBookInfo bookInfo;
    private final ReaderBase host;
    private final ReaderDisplayManager readerSettings;
    /**
     * Starts as an empty list, so a callback registered before the book opens still gets a
     * non-null list; setCatalogs later replaces it wholesale with the host's chapter list.
     */
    private List<ChapterInfo> catalogs = new ArrayList<ChapterInfo>();
    /**
     * A set, so registering the same callback twice keeps one entry; every entry is called on each
     * notifyListeners.
     */
    private Set<ChapterListCallback> listeners = new HashSet<ChapterListCallback>();
    private final ReaderBaseActivity activity;
    /**
     * System screen-off timeout read on resume; 0 means nothing was read, and restoreScreenTimeout
     * then leaves the system setting alone.
     */
    private int savedScreenTimeout = 0;
    /**
     * 此标志仅仅是针对阅读SDK本身而言
     */
    private boolean bookOpened = false;
    /**
     * Created on the first purchase request and reused afterwards, as is buyInfo.
     */
    private BuyGuideHelper buyHelper;
    private BuyInfo buyInfo;
    /**
     * A buy success shows a toast and resets the activity menu; an order result always shows a
     * toast but triggers the bookmark action only for a non-null, paid order; a failure does
     * nothing.
     */
    private BuyListener buyCallback = new BuyListener() {
        @Override
        public void onBuySuccess() {
            ToastHelper.show(R.string.buy_book_limit_free);
            if (activity != null) {
                activity.onMenuReset();
            }
        }

        @Override
        public void onOrderResult(BuyOrderInfo buyOrderInfo) {
            ToastHelper.show(R.string.book_bought);
            if (buyOrderInfo == null) {
                return;
            }
            if (buyOrderInfo.isPaid()) {
                if (activity != null) {
                    activity.onBookmarkAction();
                }
            }
        }

        @Override
        public void onBuyFailure() {

        }
    };

    public BookOpener(ReaderBaseActivity activity, ReaderSdk sdk, ChapterStateCache model, ReaderBase host, ReaderDisplayManager settings) {
        this.activity = activity;
        this.readSdk = sdk;
        this.bookModel = model;
        this.bookInfo = model.getBookInfo();
        this.host = host;
        this.readerSettings = settings;
        // Calling onResume here applies the reader's screen timeout and brightness as soon as the
        // opener is constructed.
        onResume();
    }

    public ReaderSdk getReadSdk() {
        return readSdk;
    }

    public String getBookId() {
        // Falls back to an empty string when no book info is held, so callers always get a
        // non-null id.
        if (bookInfo != null) {
            return bookInfo.getBookId();
        }
        return "";
    }

    @Override
    public ChapterStateCache getReaderModel() {
        return bookModel;
    }

    @Override
    public PayBookInfo getDownloadManager() {
        return bookInfo;
    }

    @Override
    public ReaderDisplayManager getPageState() {
        return readerSettings;
    }


    /**
     * @return 如果是收费书籍，就返回true
     */
    public boolean isPaidBook() {
        // Any non-zero top class counts as paid; only 0 means free.
        return bookInfo.getBookTopClass() != 0;
    }

    /**
     * @return readSdk已经就绪，则返回true
     */
    public boolean isReadSdkReady() {
        return readSdk.isAnimating();
    }

    /**
     * @return 图书已经打开，则返回true
     */
    public boolean isBookOpened() {
        return bookOpened;
    }

    @Override
    public void setFontSizeIndex(int index) {
        ToastHelper.show(index);
    }

    @Override
    public boolean hasNoteSupport() {
        return host.hasNoteSupport();
    }

    @Override
    public boolean hasMarkSupport() {
        return host.hasMarkSupport();
    }

    /**
     * 当Activity开始时候调用
     */
    public void onStart() {
        // Forwards both start and resume to the SDK; onStop undoes them in reverse order, pause
        // then stop.
        readSdk.onStart();
        readSdk.onResume();
    }

    /**
     * 当Activity继续执行时候
     */
    public void onResume() {
        // The current system value must be saved before it is overwritten, so that onPause can put
        // it back.
        saveScreenTimeout();
        setScreenTimeout(ReaderSettings.getInstance(activity).getScreenTime());
        applyReaderStyle(activity);
    }

    /**
     * 当Activity暂停时候调用
     */
    public void onPause() {
        restoreScreenTimeout();
    }

    /**
     * 当Activity停止时候调用
     */
    public void onStop() {
        readSdk.onPause();
        readSdk.onStop();
    }

    /**
     * Keep Screen On.
     */
    public void keepScreenOn() {
        // Integer.MAX_VALUE as the timeout keeps the screen on until another timeout is applied or
        // the saved one is restored.
        setScreenTimeout(Integer.MAX_VALUE);
    }

    /**
     * 应用屏幕配置
     */
    public void applyScreenTimeout() {
        // Re-applies the reader's chosen timeout, for example after keepScreenOn.
        setScreenTimeout(ReaderSettings.getInstance(activity).getScreenTime());
    }

    private void saveScreenTimeout() {
        try {
            // On failure the previously saved value stays in place, which is 0 if nothing was ever
            // read.
            savedScreenTimeout = SystemSettingsUtils.getInt(activity.getContentResolver(), "screen_off_timeout");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScreenTimeout(int timeout) {
        // -2 表示沿用系统原有的超时时间
        int adjustTimeout = timeout == -2 ? savedScreenTimeout : timeout;
        SystemSettingsUtils.putInt(activity.getContentResolver(), "screen_off_timeout", adjustTimeout);
    }

    private void applyReaderStyle(Activity activity) {
        // Brightness is applied only when a display manager was supplied.
        if (readerSettings != null) {
            int brightness = ReaderSettings.getInstance(activity).getReaderBrightness();
            readerSettings.applyBrightness(activity, brightness);
        }
    }

    /**
     * 恢复原始的屏幕超时配置
     */
    private void restoreScreenTimeout() {
        // Skipped when no value was ever saved, so the system setting is never overwritten with 0.
        if (savedScreenTimeout != 0) {
            SystemSettingsUtils.putInt(activity.getContentResolver(), "screen_off_timeout", savedScreenTimeout);
        }
    }

    private void setCatalogs(List<ChapterInfo> catalogs) {
        // Replaces the list reference rather than copying into it, then pushes the new list to all
        // callbacks.
        this.catalogs = catalogs;
        notifyListeners();
    }

    @Override
    public void setChapterListCallback(ChapterListCallback listener) {
        // A new callback receives the current catalog at once instead of waiting for the next
        // change; a null callback is ignored.
        if (listener != null) {
            listeners.add(listener);
            listener.onChaptersLoaded(catalogs);
        }
    }

    private void notifyListeners() {
        for (ChapterListCallback l : listeners) {
            l.onChaptersLoaded(catalogs);
        }
    }

    private void markCatalogsPaid() {
        // Every entry gets end page 1 and callbacks fire once; an empty catalog is left alone with
        // no notification.
        if (CollectionUtils.isEmpty(catalogs)) {
            return;
        }
        for (ChapterInfo e : catalogs) {
            e.setEndPage(1);
        }
        notifyListeners();
    }

    /**
     * 标记章节是否已经支付
     *
     * @param chapter 对应的章节index
     */
    public void markChapterPaid(int chapter) {
        // An empty catalog returns without notifying anyone.
        if (CollectionUtils.isEmpty(catalogs)) {
            return;
        }
        boolean changed = false;
        // Every entry whose getLevel2() equals the given index gets word count 1; callbacks fire
        // only if at least one entry matched, so an unknown index stays silent.
        for (ChapterInfo info : catalogs) {
            if (info.getLevel2() == chapter) {
                info.setWordCount(1);
                changed = true;
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    public void closeBook() {
        // The opened flag is cleared after the SDK render refresh; loadBookIntoSdk sets it true
        // again only on a successful SDK open.
        readSdk.refreshRender();
        bookOpened = false;
    }

    public void openRecomPage() {
        // Without book info there is nothing to show, so the recommendation page is not launched.
        if (bookInfo == null) {
            return;
        }
        ReaderRecomActivity.BookData data = new ReaderRecomActivity.BookData();
        data.sourceType = bookInfo.getBookSource();
        data.state = bookInfo.getBookTopClass();
        data.bookId = bookInfo.getBookId();
        data.title = bookInfo.getBookName();
        data.author = bookInfo.getBookSourceName();
        data.coverUrl = bookInfo.getState();
        data.imageUrl = bookInfo.getBookSubtitle();
        ReaderRecomActivity.launch(activity, data);
    }

    /**
     * 生成本地书签记录
     */
    public BookMarkInfo createBookshelfRecord() {
        // Null is returned for free books, and also when the SDK has no current bookmark, book
        // info is missing, or no saved record exists for this book id.
        if (!isPaidBook()) {
            /**
             * 免费图书无需创建书签记录
             */
            return null;
        }
        Bookmark bookmark = readSdk.getCurrentBookmark();
        if (bookmark == null || bookInfo == null) {
            return null;
        }
        BookMarkInfo bookMarkInfo = BookMarkManager.getInstance().findBookMark(getBookId());
        if (bookMarkInfo == null) {
            return null;
        }
        // The looked-up record only gates this path; a fresh record is filled from book info and
        // the SDK's current position, saved, then returned.
        bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.setRank(bookInfo.getBookSource());
        bookMarkInfo.setBookChannel(bookInfo.getBookTopClass());
        bookMarkInfo.setBookDiscount(bookInfo.getDisType());
        bookMarkInfo.setBookName(bookInfo.getBookName());
        bookMarkInfo.setBookId(bookInfo.getBookId());
        bookMarkInfo.setBookType(bookInfo.getBookType());
        bookMarkInfo.setChapterId(String.valueOf(bookmark.getChapterIndex()));
        bookMarkInfo.setBookStatus(bookmark.getChapterIndex());
        bookMarkInfo.setReadOffset(bookmark.getOffset());
        bookMarkInfo.setBookCoverUrl(bookInfo.getBookSubtitle());
        // Progress is stored scaled by 10000 and truncated, so 0.45678 becomes 4567.
        bookMarkInfo.setReadPercent((int) (readSdk.getProgress() * 10000.0F));
        bookMarkInfo.setReadTime(BookMarkUtils.uniqueTimestamp(RequestFacade.getTimestamp()));
        bookMarkInfo.setReadStatus(bookmark.getType());
        bookMarkInfo.setBookCategory(bookInfo.getPubFormats());
        bookMarkInfo.setChapterNum(bookInfo.getMaxChapterNum());
        bookMarkInfo.setAuthorName(bookInfo.getBookSourceName());
        com.bravadex.android.readsdk.api.ChapterInfo chapterInfo = readSdk.getCurrentChapter();
        if (chapterInfo != null) {
            bookMarkInfo.setChapterName(chapterInfo.getTitle());
            bookMarkInfo.setLastChapterName(chapterInfo.getTitle());
        }
        // Stored content is capped at 25 characters: a 40-character title keeps its first 25,
        // while shorter or empty text is stored as is.
        String text = readSdk.getChapterTitle(1);
        if (!TextUtils.isEmpty(text) && text.length() > 25) {
            text = text.substring(0, 25);
        }
        bookMarkInfo.setLastContent(text);
        BookMarkManager.getInstance().saveBookMark3(bookMarkInfo);
        return bookMarkInfo;
    }

    /**
     * 应用显示设置
     *
     * @param newSettings 显示设置
     */
    public void setReaderSettings(ReaderFlags newSettings) {
        // A missing display manager makes this a no-op.
        if (readerSettings == null) {
            return;
        }
        readerSettings.applyPageOptions(newSettings);
    }

    /**
     * 应用新字体
     *
     * @param newTypeface 字体文件信息
     */
    @Override
    public void setTypeface(TypefaceInfo newTypeface) {
        // A null typeface or missing display manager leaves the current typeface in place.
        if (readerSettings == null || newTypeface == null) {
            return;
        }
        readerSettings.applyTypeface(newTypeface);
    }

    /**
     * 加载在线电子书籍
     */
    public void openBook(final ReaderLocation location, final LoadListener listener) {
        if (DEBUG) {
            FileLogger.d("开始下载在线epub书籍，bookId=" + bookModel.getBookId());
        }
        // Three chained steps run UI, worker, UI; the worker's return value arrives as arg in the
        // last step.
        new TaskManager("book_publication_fetch").
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        // Status -8 is set and listener.onStart runs on the UI thread before the
                        // fetch begins.
                        bookModel.setStatus(-8);
                        listener.onStart();
                        return null;
                    }
                }).
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        // Fetches the book detail off the UI thread; its result, possibly null, is
                        // handed to the next step.
                        return host.getBookDetail();
                    }
                }).
                next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        if (DEBUG) {
                            FileLogger.d("下载在线epub书籍完成，bookId=" + bookModel.getBookId());
                        }
                        // The cast relies on the worker step returning a LoadResult or null.
                        LoadResult result = (LoadResult) arg;
                        if (!validateFetchResult(result, listener)) {
                            return null;
                        }
                        // The path must be stored before loadBookIntoSdk, which reads it back from
                        // the model.
                        applyFetchedFile(result);
                        // Exceptions thrown while starting the SDK open are reported as a failed
                        // open with a message; errors raised later by the SDK arrive through its
                        // callback instead.
                        try {
                            loadBookIntoSdk(listener, location);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(true, activity.getString(R.string.reader_book_open_failed));
                        }
                        return null;
                    }
                }).execute();
    }

    /**
     * 校验加载结果
     *
     * @return 如果加载结果异常，就返回false，否则返回true
     */
    private boolean validateFetchResult(LoadResult result, LoadListener listener) {
        // Checks run in order: null result, account error, then empty file path; the first
        // argument to onError is true for the first two and false for the last.
        String bookId = bookModel.getBookId();
        if (result == null) {
            listener.onError(true, activity.getResources().getString(R.string.book_close));
            if (DEBUG) {
                FileLogger.d("书籍不可以打开，连网获取为空，bookId=" + bookId);
            }
            return false;
        }
        if (ErrorCodes.isAccountError(result.getStatusCode())) {
            String msg = result.getMessage();
            listener.onError(true, msg);
            if (DEBUG) {
                FileLogger.d("书籍不可以打开，bookId=" + bookId + ",msg=" + msg);
            }
            return false;
        }
        /**
         * 把下载状态记录到图书当中
         */
        bookModel.setStatus(result.getStatusCode());
        // The status code has already been recorded at this point, so even a result without a path
        // leaves its status on the model; callbacks are refreshed before the error is reported.
        if (TextUtils.isEmpty(result.getFilePath())) {
            notifyListeners();
            if (DEBUG) {
                FileLogger.d("书籍不可以打开,路径为空，bookId=" + bookId);
            }
            listener.onError(false, null);
            return false;
        }
        return true;
    }

    private void applyFetchedFile(LoadResult result) {
        bookModel.setFilePath(result.getFilePath());
    }

    private void loadBookIntoSdk(final LoadListener listener, final ReaderLocation location) {
        // An empty location opens at the host's default bookmark; otherwise the location's own
        // bookmark is used, together with the host catalog.
        readSdk.openBookAsync(bookModel.getFilePath(),
                location.isEmpty() ? host.createBookmark() : location.getBookmark(),
                host.getCatalog(),
                new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // For a page-only location, the SDK moves to that chapter once the book is
                        // open.
                        if (location.isPageOnly()) {
                            readSdk.gotoChapter(location.getPage());
                        }
                        setCatalogs(host.getChapterList());
                        listener.onSuccess();
                        // The opened flag is set only after the catalog has been published and the
                        // listener told of success.
                        bookOpened = true;
                    }

                    @Override
                    public void onError(ReadSdkException e) {
                        // The error is reported first, then the local file is deleted for books
                        // where isTopClass503() holds.
                        listener.onError(false, null);
                        deleteLocalFile(bookModel);
                    }
                }
        );
    }

    @Override
    public void setReadProgress(ReaderLocation location) {
        // Mirrors the opening cases: empty goes to the host's default bookmark, page-only to a
        // chapter, and anything else to the given bookmark.
        if (location.isEmpty()) {
            readSdk.jumpToBookmark(host.createBookmark());
        } else if (location.isPageOnly()) {
            readSdk.gotoChapter(location.getPage());
        } else {
            readSdk.jumpToBookmark(location.getBookmark());
        }
    }

    private void deleteLocalFile(ChapterStateCache model) {
        if (bookInfo == null) {
            return;
        }
        // Only books for which isTopClass503() holds lose their local file, and an empty path is
        // skipped.
        if (bookInfo.isTopClass503()) {
            String localPath = model.getFilePath();
            if (!TextUtils.isEmpty(localPath)) {
                FileIoUtils.deleteFile(new File(localPath));
            }
        }
    }

    @Override
    public void refreshPage() {
        // Without a network connection, only a toast is shown.
        if (NetworkUtils.isNetworkConnected()) {
            if (activity != null) {
                activity.refreshDownloadState();
            }
        } else {
            ToastHelper.show(R.string.no_net);
        }
    }

    @Override
    public void openBook(String position) {
        // Helper and purchase info are built on the first call; later calls reuse the same BuyInfo
        // filled from bookInfo at that time.
        if (buyHelper == null) {
            buyHelper = new BuyGuideHelper(activity);
        }
        if (buyInfo == null) {
            buyInfo = new BuyInfo();
            buyInfo.setBookId(bookInfo.getBookId());
            buyInfo.setAmount(bookInfo.getBookType());
            buyInfo.setChannel(bookInfo.getBookName());
            buyInfo.setSource(0);
        }
        buyHelper.buyWithOptions(buyInfo, buyCallback, true, position);
    }

    public void unlockBook() {
        // Marks the book and every catalog entry free; callbacks fire only when the catalog has
        // entries.
        bookInfo.setFree(true);
        if (!CollectionUtils.isEmpty(catalogs)) {
            for (ChapterInfo e : catalogs) {
                e.setFree(true);
            }
            notifyListeners();
        }
        // Relayout and repositioning need a decrypt key; when it is empty, fetchDownloadUrl
        // obtains it and performs both steps itself on success.
        if (TextUtils.isEmpty(bookInfo.getPubDecryptKey())) {
            /**
             * 可能还未获取到DownloadUrl,需要重新获取
             */
            fetchDownloadUrl(bookModel);
        } else {
            openRemoteProgress();
            openBookmark();
        }
    }

    private void openBookmark() {
        // Re-applies the SDK's current position, used right after openRemoteProgress changes the
        // layout.
        readSdk.jumpToBookmark(readSdk.getCurrentBookmark());
    }


    /**
     * 标记目录全部已经支付
     */
    private void updateCatalogPaid(final ChapterStateCache bookModel) {
        // A null model skips both steps.
        if (bookModel == null) {
            return;
        }
        new TaskManager("update_all_catalog_paid")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        // The paid flag and catalog end pages are updated in the worker step; the
                        // UI step then follows the same decrypt-key rule as unlockBook.
                        bookInfo.setPaid(1);
                        markCatalogsPaid();
                        return arg;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        if (TextUtils.isEmpty(bookInfo.getPubDecryptKey())) {
                            fetchDownloadUrl(bookModel);
                        } else {
                            openRemoteProgress();
                            openBookmark();
                        }
                        return arg;
                    }
                }).execute();
    }

    /**
     * 所有章节已经支付
     */
    public void updateAllCatalogs() {
        updateCatalogPaid(bookModel);
    }

    private void openRemoteProgress() {
        // Re-applies the host catalog as the SDK layout; each caller follows it with openBookmark.
        readSdk.applyLayout(host.getCatalog());
    }

    private void fetchDownloadUrl(final ChapterStateCache model) {
        if (model == null) {
            return;
        }
        new TaskManager("get_book_download_url").
                next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        // The last argument is 4 when the stored file path ends in .tepub and 3
                        // otherwise, so book.tepub gives 4 and book.epub gives 3.
                        ChapterDownloadInfo info = BookInfoLoader.fetchDownloadInfo(bookInfo.getUserId(),
                                bookInfo.getBookId(),
                                ParseUtils.firstNotEmpty(model.getFilePath(), "").endsWith(".tepub") ? 4 : 3);
                        if (info != null) {
                            String url = info.getFilePath();
                            if (!TextUtils.isEmpty(url)) {
                                // The returned file path is kept as the decrypt key, and true
                                // tells the UI step to continue.
                                bookInfo.setPubDecryptKey(url);
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        // Only a Boolean true leads to relayout and repositioning; false or any
                        // other value leaves the reader as it is.
                        if (arg instanceof Boolean) {
                            boolean isReady = (boolean) arg;
                            if (isReady) {
                                openRemoteProgress();
                                openBookmark();
                            }
                        }
                        return null;
                    }
                })
                .execute();
    }
}
