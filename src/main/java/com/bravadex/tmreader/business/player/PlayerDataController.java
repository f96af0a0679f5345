/*
 * Loads what the player screen needs for one book: the book info, the chapter list, the stored
 * play history, and a CatalogInfo built from the book. loadCatalog runs three tasks in order: a
 * UI-thread start notice, a work-thread load, and a UI-thread dispatch that reports success or an
 * error code to the LoadListener. setBookId must come first, because the work task reads bookId
 * when it runs. Fields filled on the worker thread are later read from the UI thread through the
 * getters.
 */
package com.bravadex.tmreader.business.player;

import com.bravadex.tmreader.business.player.catalog.model.CatalogInfo;
import com.bravadex.tmreader.business.player.data.ModelConverter;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryDBControl;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryInfo;
import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.business.catalog.CatalogCache;
import com.bravadex.tmreader.reader.business.catalog.CatalogSource;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.List;

/**
 * 播放界面的数据加载：书籍信息和章节列表
 */
public class PlayerDataController {

    private PayBookInfo book;
    private List<ChapterInfo> chapters;

    private CatalogInfo audioInfo;
    private ModelConverter audioInfoFactory;

    private String bookId;
    private CatalogSource catalogLoader;
    /**
     * Set from the saved history entry's getPlaySecond value during a load; it keeps its old value
     * when no history entry exists.
     */
    private int playingCid;


    /**
     * 加载章节列表
     */
    private List<ChapterInfo> loadChapters() {
        if (null == catalogLoader) {
            // The catalog source is fetched with the fixed type 801 once per book id and reused
            // until setBookId clears it. load runs on every call, so each loadCatalog reloads it.
            catalogLoader = CatalogCache.getCatalog(bookId, 801);
        }

        catalogLoader.load();
        List<ChapterInfo> catalogs = catalogLoader.getCatalogs();

        return catalogs;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public CatalogInfo getAudioInfo() {
        return audioInfo;
    }

    /**
     * The converter is created once and reused; audioInfo is replaced on each load that returns a
     * book.
     */
    private void createAudioInfo(PayBookInfo book) {
        if (audioInfoFactory == null) {
            audioInfoFactory = new ModelConverter();
        }
        audioInfo = audioInfoFactory.convert(book);
    }

    /**
     * 设置要加载的书籍id
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
        // Cleared so getBook does not hand out the previous book while a new load is pending,
        // and so the catalog source is looked up again for the new book.
        this.book = null;
        this.catalogLoader = null;
    }

    /**
     * 获取设置的要加载的书籍id
     *
     * @return 书籍id
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * 加载bookInfo和catalog
     *
     * @param listener 加载完成的回调
     */
    public void loadCatalog(final LoadListener listener) {
        final TaskManager taskManager = new TaskManager("load catalog task");
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager currentTaskManager, Object errList) {
                notifyLoadStart(listener);
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager currentTaskManager, Object errList) {
                PayBookInfo b = BookInfoLoader
                        .getBookInfo(AccountHelper.getUserId(), bookId);
                // When no book info comes back, chapters, audioInfo and playingCid keep what the
                // previous load left, and null reaches dispatchLoadResult as the failure case.
                if (b == null) {
                    return null;
                }
                VoicePlayHistoryInfo historyInfo = VoicePlayHistoryDBControl.getInstance().getByBookId(bookId);
                if (historyInfo != null) {
                    playingCid = historyInfo.getPlaySecond();
                }
                chapters = loadChapters();
                createAudioInfo(b);
                return b;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager currentTaskManager, Object errList) {
                // The parameter named errList is read here as the book returned by the work task,
                // or null.
                PayBookInfo b = (PayBookInfo) errList;
                dispatchLoadResult(b, listener);
                return b;
            }
        }).execute();
    }

    private void notifyLoadStart(LoadListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    private void dispatchLoadResult(PayBookInfo b, LoadListener listener) {
        // The book is stored even when it fails on status, so getBook can return a book whose
        // status is an error.
        book = b;
        boolean success = b != null && !hasErrorStatus(b);
        if (!success) {
            if (listener != null) {
                // For example, a null book gives code 1001, and a book whose sale status is 2
                // gives code 2, which PlayerActivity shows as the offline page when the network is
                // up.
                int code = b == null ? 1001 : 2;
                PlayerLog.debug("DataController", "onLoadFinish---code=" + code);
                listener.onLoadError(code, "");
            }
        } else {
            if (listener != null) {
                listener.onLoadSuccess(b);
            }
        }
    }

    /**
     * A book fails when any one of its book, sale or audio status equals 2.
     */
    private boolean hasErrorStatus(PayBookInfo book) {
        if (book == null) {
            return false;
        }
        return book.getBookStatus() == 2
                || book.getSaleStatus() == 2
                || book.getAudioStatus() == 2;
    }

    public PayBookInfo getBook() {
        return book;
    }

    /**
     * All three callbacks are called from the UI-thread tasks: onLoadStart first, then one of
     * success or error.
     */
    public interface LoadListener {

        void onLoadStart();

        void onLoadSuccess(PayBookInfo book);

        void onLoadError(int code, String msg);
    }
}
