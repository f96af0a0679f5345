/*
 * Keeps the in-memory shelf of bookmarks, loaded from BookMarkDbControl and sorted so the latest
 * read time comes first, and writes every add, delete and sync through to the database. A lazily
 * filled map from book id to mark speeds up lookups, and it is cleared or pruned when the list
 * changes. Marks of type 1 count against a configured shelf limit, and saving, the capacity checks
 * and the full-shelf prompt all use it. Deleting or syncing away books also removes their
 * downloads, folders and book rows; for a book open in a reader, this waits until that reader
 * exits. An account change clears and reloads the list, then syncs bookmarks, labels and notes on
 * a worker thread.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.dispatch.EventDispatcher;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkSyncManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookPresetHelper;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.activity.ReaderActivity;
import com.bravadex.tmreader.reader.bookinfo.BookPathUtils;
import com.bravadex.tmreader.reader.business.bookmark.LabelSyncManager;
import com.bravadex.tmreader.reader.business.note.BookNoteSync;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance is obtained through getInstance, and it registers for account changes when
 * it is built.
 */
public class BookMarkManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Cache of book id to mark, filled only by getBookMarkById on a miss. Reloads and account
     * changes empty it, and entries are dropped when their mark is saved or deleted.
     */
    private HashMap<String, BookMarkInfo> bookMarkMap = new HashMap<String, BookMarkInfo>();
    /**
     * Kept sorted by BookMarkComparator; getBookMarks hands out this same list, so callers see
     * later changes.
     */
    private ArrayList<BookMarkInfo> bookMarks = new ArrayList<BookMarkInfo>();
    /**
     * Raised after each change to the in-memory list, including an account switch that forces a
     * shelf refresh.
     */
    private boolean bookMarksChanged = false;
    /**
     * Set once reloadBookMarks has run, even when the database returned null.
     */
    private boolean loaded = false;
    /**
     * Passes only the uids of the old and new account on to onAccountChanged2.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {

        @Override
        public void onAccountChanged(Account oldAccount, Account newAccount) {
            onAccountChanged2(oldAccount.uid, newAccount.uid);
        }

    };

    /**
     * The constructor is private and only getInstance calls it, so the listener is registered
     * once.
     */
    private BookMarkManager() {
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
    }

    private static BookMarkManager sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance and register only one
     * listener.
     */
    public static synchronized BookMarkManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookMarkManager();
        }
        return sInstance;
    }

    public List<BookMarkInfo> getBookMarks() {
        return bookMarks;
    }

    /**
     * 未预置过时预置书籍，然后重新加载书架数据
     *
     * @return true，预置了书籍；false，没有预置书籍
     */
    public boolean syncLocalBookMarks() {
        // Preset state is tracked per user id, so each account gets its own preset pass.
        String userId = AccountHelper.getUserId();
        boolean syncSouccess = false;

        if (!BookPresetHelper.isPresetDone(userId)) {
            List<BookMarkInfo> marks = new ArrayList<BookMarkInfo>();
            if (bookMarks != null) {
                marks.addAll(bookMarks);
            }
            // The in-memory list is preferred; the database is read only when memory is empty, for
            // example before the first reload.
            if (marks.isEmpty()) {
                List<BookMarkInfo> dbMarks = BookMarkDbControl.getInstance().getBookMarks();
                if (dbMarks != null) {
                    marks.addAll(dbMarks);
                }
            }
            boolean noAudioBook = true;
            if (!marks.isEmpty()) {
                // 书架上已有有声书时，不执行预置
                for (BookMarkInfo mark : marks) {
                    if (mark != null && mark.isAudioBook()) {
                        noAudioBook = false;
                        break;
                    }
                }
            }
            // Presets run only when no existing mark is an audio book, and they count as success
            // when at least one book was added; e.g. two marks, none of them audio, and
            // presetBooks returning 3 gives true.
            if (noAudioBook) {
                int count = BookPresetHelper.presetBooks(userId, marks);
                syncSouccess = count > 0;
            } else {
                syncSouccess = false;
            }
        }
        // The reload runs whether or not anything was preset, so the in-memory shelf afterwards
        // matches the database.
        reloadBookMarks();
        return syncSouccess;
    }

    /**
     * 重新从数据库中读取书架数据
     */
    public void reloadBookMarks() {
        // Download state and read progress are attached before the list is swapped, so the list is
        // never published without them.
        List<BookMarkInfo> marks = BookMarkDbControl.getInstance().getBookMarks();
        if (marks != null && !marks.isEmpty()) {
            fillDownloadState(marks);
        }
        // A null result leaves the current list untouched, while an empty one empties the shelf.
        if (marks != null) {
            synchronized (this) {
                bookMarkMap.clear();
                bookMarks.clear();
                bookMarks.addAll(marks);
                // The sort keeps the order callers of getBookMarks rely on, with the latest read
                // time first.
                Collections.sort(bookMarks, new BookMarkComparator());
            }
            bookMarksChanged = true;
        }
        loaded = true;
    }

    /**
     * Checks the cache first. On a miss it scans a copy of the list, so edits to bookMarks during
     * the scan do not break the loop, and it caches any hit. A book not on the shelf returns null
     * and is not cached, so every such lookup scans again.
     */
    public BookMarkInfo getBookMarkById(String bookId) {
        BookMarkInfo mark = bookMarkMap.get(bookId);
        if (mark == null) {
            List<BookMarkInfo> snapMarks = new ArrayList<BookMarkInfo>();
            snapMarks.addAll(bookMarks);
            for (BookMarkInfo mark2 : snapMarks) {
                if (mark2 != null && TextUtils.equals(bookId, mark2.getBookId())) {
                    mark = mark2;
                    bookMarkMap.put(bookId, mark);
                    break;
                }
            }
        }

        return mark;
    }

    public BookMarkInfo findBookMark(String bookId) {
        return getBookMarkById(bookId);
    }

    /**
     * Goes to the database on each call through BookMarkDbControl.getAllBookMarks, rather than
     * returning the in-memory list.
     */
    public List<BookMarkInfo> getAllBookMarks() {
        return loadAllBookMarks();
    }

    /**
     * 按指定的时间戳获取书签数据
     *
     * @param since 指定的时间戳
     * @return 书签列表
     */
    public List<BookMarkInfo> getBookMarksFrom(long since) {
        return BookMarkDbControl.getInstance().getBookMarksUpdatedAfter(since);
    }

    /**
     * 保存书签列表
     *
     * @param bookMarks 要保存的书签列表
     */
    public boolean saveBookMarkList(List<BookMarkInfo> bookMarks, boolean canRecover) {
        return BookMarkDbControl.getInstance().saveBookMarks2(bookMarks, canRecover);
    }

    /**
     * @param info 要保存的书签信息
     * @return 1 保存成功；3 书签为空；4 书架已满
     */
    public int saveBookMark3(BookMarkInfo info) {
        if (info == null) {
            return 3;
        }
        // The mark's rank is passed as the book type, so only marks whose rank is 1 count against
        // the limit; a book already on the shelf is always allowed.
        if (!canSaveBookMark(info.getBookId(), info.getRank())) {
            return 4;
        }
        // Drops the cached entry so that the next getBookMarkById looks it up in the list again.
        bookMarkMap.remove(info.getBookId());

        boolean updated = false;
        for (BookMarkInfo mark : bookMarks) {
            if (mark != null && mark.isSameBook(info)) {
                mark.updateFrom(info);
                updated = true;
                break;
            }
        }
        // A book already on the shelf is updated in place; only a new book is inserted, at the
        // head, and only then is its cover preloaded.
        if (!updated) {
            synchronized (this) {
                bookMarks.add(0, info);
            }
            // 新增书签时预加载封面
            preloadCover(info.getBookCoverUrl());
        }
        // The list is sorted again because the new or updated read time can move the mark to any
        // position.
        if (bookMarks.size() > 1) {
            Collections.sort(bookMarks, new BookMarkComparator());
        }
        bookMarksChanged = true;
        long start = System.currentTimeMillis();
        // The database result is only logged; the method returns 1 once the in-memory list has
        // been updated.
        boolean result = BookMarkDbControl.getInstance().saveBookMark2(info);
        if (DEBUG) {
            LogUtils.info("BookMarkManager",
                    "saveBookMark() result=" + result + ", times= " + (System.currentTimeMillis() - start));
        }
        // Attaches download state and read progress from the stored tables after the save.
        fillBookMarkInfo(info);
        return 1;
    }

    /**
     * 同步书签变更到数据库，并清理被移除书籍的数据
     *
     * @param localMarks
     * @param serverChangedMarks
     * @param ids 需要清理数据的书籍
     */
    public void removeBookMarks(List<BookMarkInfo> localMarks, List<String> serverChangedMarks, List<String> ids) {
        // The method does nothing only when all three lists are null or empty.
        if ((localMarks == null || localMarks.isEmpty())
                && (serverChangedMarks == null || serverChangedMarks.isEmpty())
                && (ids == null || ids.isEmpty())) {
            return;
        }
        BookMarkDbControl.getInstance().syncBookMarks(localMarks, serverChangedMarks, ids);
        // Reloads the in-memory shelf from the database just updated, and may preset books first.
        syncLocalBookMarks();
        if (ids != null && !ids.isEmpty()) {
            cleanBookData(ids);
        }
    }

    /**
     * @param bookMarks the bookmarks to delete
     * @return True if the book mark is successfully deleted.
     */
    public boolean deleteBookMarks2(List<BookMarkInfo> bookMarks) {
        if (bookMarks == null || bookMarks.isEmpty()) {
            return false;
        }
        // Memory is updated before the database, so the shelf shows the deletion even before
        // markDeleted returns.
        this.bookMarks.removeAll(bookMarks);
        if (bookMarkMap.size() > 0) {
            for (BookMarkInfo mark : bookMarks) {
                bookMarkMap.remove(mark.getBookId());
            }
        }
        long start = System.currentTimeMillis();
        boolean result = BookMarkDbControl.getInstance().markDeleted(bookMarks);
        // Removes the downloads and files of the deleted books; a book open in a reader is cleaned
        // when that reader exits.
        cleanBookDataOf(bookMarks);
        if (DEBUG) {
            LogUtils.info("BookMarkManager",
                    "deleteBookMarks() result=" + result + ", times= " + (System.currentTimeMillis() - start));
        }
        bookMarksChanged = true;
        return result;
    }

    /**
     * Deletes the download tasks, each book's folder under the current user's path, and the book
     * rows. closeReadersOf first takes open books out of ids so they are cleaned later.
     */
    private void cleanBookData(final List<String> ids) {
        // This call must come before the emptiness check, because it can remove every id; in that
        // case nothing is deleted now.
        closeReadersOf(ids);

        if (ids == null || ids.isEmpty()) {
            return;
        }
        String userId = AccountHelper.getUserId();
        // Book folders are resolved per user, so nothing is removed when there is no user id.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        BookDownloadManager.getInstance().delete(ids);

        for (String id : ids) {
            String dirPath = BookPathUtils.getBookDirPath(userId, id);
            FileIoUtils.deleteDir(new File(dirPath));
        }
        BookInfoTable.getInstance().deleteBooks(ids);
    }

    /**
     * For each book shown in an unfinished ReaderActivity, removes its id from ids and registers
     * an exit callback that cleans that book alone. It changes the caller's list, so that list
     * must be mutable.
     */
    private void closeReadersOf(final List<String> ids) {
        Activity[] activities = BaseActivity.getAllActivities();
        for (Activity activity : activities) {
            if (activity instanceof ReaderActivity && !activity.isFinishing()) {
                final ReaderActivity reader = (ReaderActivity) activity;
                final String id = reader.getBookId();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (ids != null && ids.remove(id)) {
                    reader.setExitCallback(new Runnable() {
                        @Override
                        public void run() {
                            // Wrapped in an ArrayList because cleanBookData hands the list to
                            // closeReadersOf, which removes from it, and a singleton list cannot
                            // be changed.
                            cleanBookData(new ArrayList<String>(Collections.singletonList(id)));
                        }
                    });
                }
            }
        }
    }

    /**
     * 清理指定已删除的书籍的数据
     *
     * @param bookMarks 要删除的书签
     */
    private void cleanBookDataOf(List<BookMarkInfo> bookMarks) {
        if (bookMarks == null || bookMarks.isEmpty()) {
            return;
        }
        // Ids are collected in the same order as the marks, and duplicates are passed on
        // unchanged.
        List<String> ids = new ArrayList<String>();
        for (BookMarkInfo mark : bookMarks) {
            ids.add(mark.getBookId());
        }
        cleanBookData(ids);
    }

    private List<BookMarkInfo> loadAllBookMarks() {
        return BookMarkDbControl.getInstance().getAllBookMarks();
    }

    /**
     * Returns null rather than an empty map for null or empty input; when a book id repeats, the
     * last info wins.
     */
    private static Map<String, BookDownloadStateInfo> buildDownloadMap(List<BookDownloadStateInfo> infos) {
        Map<String, BookDownloadStateInfo> result = null;
        if (infos != null && !infos.isEmpty()) {
            result = new HashMap<String, BookDownloadStateInfo>();
            for (BookDownloadStateInfo info : infos) {
                result.put(info.getBookId(), info);
            }
        }
        return result;
    }

    /**
     * Attaches download info and read progress to every mark in one pass, using maps keyed by book
     * id. When the download map has entries, a mark with no download gets a null download info.
     */
    private void fillDownloadState(List<BookMarkInfo> bookMarks) {
        String userId = AccountHelper.getUserId();
        Map<String, BookDownloadStateInfo> downloadMap =
                buildDownloadMap(BookDownloadManager.getInstance().getDownloadInfos());
        Map<String, PayBookInfo> bookMap = BookInfoTable.getInstance().getBooksByUser(userId);
        boolean noDownload = (downloadMap == null) || downloadMap.isEmpty();
        boolean noBooks = (bookMap == null) || bookMap.isEmpty();
        // The loop is skipped only when both sources are empty.
        if (!noDownload || !noBooks) {
            for (BookMarkInfo mark : bookMarks) {
                String id = mark.getBookId();
                if (!noDownload) {
                    BookDownloadStateInfo info = downloadMap.get(id);
                    mark.setDownloadInfo(info);
                }
                if (!noBooks) {
                    PayBookInfo book = bookMap.get(id);
                    fillReadProgress(mark, book);
                }
            }
        }
    }

    /**
     * Single-mark version of fillDownloadState that reads the download info and the published book
     * directly; it does nothing without a user id.
     */
    private void fillBookMarkInfo(BookMarkInfo bookMark) {
        String userId = AccountHelper.getUserId();
        if (bookMark == null || TextUtils.isEmpty(userId)) {
            return;
        }
        BookDownloadStateInfo downloadStateInfo =
                BookDownloadManager.getInstance().getDownloadInfo(bookMark.getBookId());
        bookMark.setDownloadInfo(downloadStateInfo);
        PayBookInfo book = BookInfoTable.getInstance().getPublishedBook(userId, bookMark.getBookId());
        fillReadProgress(bookMark, book);
    }

    private void fillReadProgress(BookMarkInfo mark, PayBookInfo book) {
        if (mark != null && book != null) {
            // A catalog flag of 1 always means there is an update. A flag of 2 means one only when
            // the reader has reached a chapter and the book has a later one; e.g. flag 2, chapter
            // 10 and max 12 give true, while chapter 0 gives false.
            boolean hasUpds = book.getNeedUpdateCatalog() == 1
                    || (book.getNeedUpdateCatalog() == 2
                    && mark.getChapterNum() > 0
                    && book.getMaxChapterNum() > mark.getChapterNum());
            mark.setHasUpdate(hasUpds);
            mark.setBookDiscount(book.getDisType());
        }
    }

    /**
     * Clears the list under the lock and reloads it, then starts a worker task. That task posts
     * the refresh event after syncBookMarks returns, and then pushes labels and syncs notes.
     */
    private void onAccountChanged2(String oldUserId, String userId) {
        boolean debug = DEBUG;
        if (debug) {
            LogUtils.debug("BookMarkManager", "onAccountChanged begin =====");
            LogUtils.debug("BookMarkManager", "    current userId = " + oldUserId);
            LogUtils.debug("BookMarkManager", "    bookmark size = " + bookMarks.size());
        }
        synchronized (this) {
            bookMarkMap.clear();
            bookMarks.clear();
        }
        reloadBookMarks();

        bookMarksChanged = true; // 强制书架刷新
        TaskManager tm = new TaskManager("Sync After Login");
        tm.next(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                BookMarkSyncManager.getInstance().syncBookMarks(true);
                BookShelfEvent event = new BookShelfEvent();
                event.event = BookShelfEvent.EVENT_REFRESH_BOOKMARK_BY_ACOUNT_CHANGE;
                EventDispatcher.post(event);

                //账户变化后，同步本地所有的书签
                LabelSyncManager.getInstance().pushLocalChanges(null);
                BookNoteSync.getInstance().syncNotes(null);
                return null;
            }
        }).execute();

        if (debug) {
            LogUtils.debug("BookMarkManager", "    clear old bookmarks data, and load new datas");
            LogUtils.debug("BookMarkManager", "    current userId = " + userId);
            LogUtils.debug("BookMarkManager", "    bookmark size = " + bookMarks.size());
            LogUtils.debug("BookMarkManager", "onAccountChanged end =======");
        }
    }

    /**
     * 当书架满时，显示提示
     */
    public boolean tryAddBookMark(String bookID, int bookType) {
        // Returns true when the book cannot be added, in which case the full-shelf prompt is shown
        // at once.
        return checkBookMarkCapacity(bookID, bookType, false, false);
    }

    /**
     * Returns false when the book may be saved, or when checkDialogState is set and the prompt is
     * suppressed. Otherwise it shows the prompt, either now or 200 ms later on the main handler
     * when delay is set, and returns true.
     */
    public boolean checkBookMarkCapacity(String bookID, int bookType, boolean checkDialogState, boolean delay) {
        if (canSaveBookMark(bookID, bookType)) {
            return false;
        }
        if (checkDialogState && getInstance().isFullDialogPrevented()) {
            return false;
        }
        if (!delay) {
            showBookMarkFullDialog(null);
        } else {
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBookMarkFullDialog(null);
                }
            }, 200);
        }
        return true;
    }

    /**
     * 显示书架满的提示
     */
    public void showBookMarkFullDialog(Activity activity) {
        showBookMarkFullToast(activity, 1);
    }

    /**
     * Builds the message from the configured maximum and shows it as a toast using the application
     * context.
     */
    public void showBookMarkFullToast(Context context, int count) {
        int max = BookMarkLimitConfig.getInstance().getBookmarkMaxLimit();
        String msg = MelneTroApplication.getAppContext().getString(
                R.string.bookmark_full_toast, max);
        ToastHelper.showText(msg);
    }

    /**
     * @return 如果设置了不再显示书架满对话框的标记，则返回 true
     */
    public boolean isFullDialogPrevented() {
        // Reads a flag from TempStore; a missing value means the prompt is not suppressed, and a
        // stored value must be a Boolean.
        Object prevent = TempStore.get("preventBookMarkFullDialog");
        return prevent != null && ((Boolean) prevent).booleanValue();
    }

    /**
     * Only a type-1 book with a non-empty id is limited; e.g. with a limit of 100 and 100 marks, a
     * new id gives false, while an id already on the shelf gives true.
     */
    public boolean canSaveBookMark(String bookId, int bookType) {
        boolean can = true;
        if (TextUtils.isEmpty(bookId) || bookType != 1) {
            return can;
        }
        return getRemainingCount() > 0 || getBookMarkById(bookId) != null;
    }

    /**
     * The limit minus the in-memory count; it goes negative when the list holds more marks than
     * the limit.
     */
    public int getRemainingCount() {
        int max = BookMarkLimitConfig.getInstance().getBookmarkMaxLimit();
        return max - bookMarks.size();
    }

    /**
     * 如果联网，而且传入封面 URL，则预先加载封面图片
     * @param coverUrl 封面 URL
     */
    public static void preloadCover(String coverUrl) {
        // The load is started with no callback, and nothing here waits for it to finish.
        if (NetworkUtils.isNetworkConnected() && !TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().load(coverUrl, null);
        }
    }
    /**
     * Orders marks by latest read time first and then by compareBookIds; a null mark compares as
     * equal to any mark.
     */
    private static class BookMarkComparator implements Comparator<Object> {
        @Override
    	public int compare(Object o1, Object o2) {
            return compareBookMark((BookMarkInfo)o1, (BookMarkInfo)o2);
    	}
    	
    	public int compareBookMark(BookMarkInfo mark1, BookMarkInfo mark2) {
            if (mark1 == null || mark2 == null) {
                return 0;
            }
            long t1 = mark1.getReadTime();
            long t2 = mark2.getReadTime();

            // The larger read time sorts first; e.g. t1 of 1000 and t2 of 2000 give 1, which
            // places mark2 ahead.
            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            }
            
            return BookMarkUtils.compareBookIds(mark1.getBookId(), mark2.getBookId());
    	}
    }
}
