/*
 * Helpers for adding books to the shelf. buildBookMark turns a PayBookInfo into a new mark;
 * addBookMarks and addBookMark2 save marks through BookMarkManager on a worker thread and then
 * report the status codes on the UI thread through events, toasts and callbacks. uniqueTimestamp
 * keeps the read times of marks built at the same stamp apart, and compareBookIds gives the
 * tie-break order the shelf sort uses.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.event.dispatch.EventDispatcher;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.data.category.BookCategoryHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class BookMarkUtils {
    /**
     * The last stamp seen and the last value handed out for it; a timeSeq of zero means nothing
     * has been handed out yet.
     */
    private static long lastTimestamp = 0L;
    private static long timeSeq = 0L;

    /**
     * Returns null for a missing book or an empty id, and saveBookMark3 reports such a mark as 3.
     * The mark starts at the first chapter with offset 0 and read percent -1, and its cover URL is
     * taken from the book subtitle.
     */
    public static BookMarkInfo buildBookMark(PayBookInfo book) {
        if (book == null || TextUtils.isEmpty(book.getBookId())) {
            return null;
        }

        BookMarkInfo bookMark = new BookMarkInfo();
        bookMark.setRank(book.getBookSource());
        bookMark.setBookChannel(book.getBookTopClass());
        bookMark.setBookDiscount(book.getDisType());
        bookMark.setBookName(book.getBookName());
        bookMark.setBookId(book.getBookId());
        bookMark.setBookType(book.getBookType());
        bookMark.setChapterId(book.getFirstChapterId());
        bookMark.setReadOffset(0);
        bookMark.setChapterName(book.getFirstChapterName());
        bookMark.setBookCoverUrl(book.getBookSubtitle());
        bookMark.setReadPercent(-1);
        // A unique read time keeps several marks built at the same moment from sharing one.
        bookMark.setReadTime(uniqueTimestamp(RequestFacade.getTimestamp()));
        if (book.isTopClass801()) {
            bookMark.setBookStatus(-1);
        } else {
            bookMark.setBookStatus(0);
        }
        bookMark.setBookCategory(BookCategoryHelper.getCategory(book.getPubFormats()));
        bookMark.setAuthorName(book.getBookSourceName());
        return bookMark;
    }

    /**
     * Repeats of the same stamp get stamp+1, stamp+2 and so on; e.g. 1000, 1000, 1000 return 1000,
     * 1001, 1002, and a new stamp of 1005 resets the count and returns 1005. The state is static
     * and shared by all callers.
     */
    public static long uniqueTimestamp(long stamp) {
        if (lastTimestamp == stamp) {
            if (timeSeq == 0) {
                timeSeq = stamp + 1;
            } else {
                timeSeq += 1;
            }
            return timeSeq;
        }
        lastTimestamp = stamp;
        timeSeq = 0;
        return stamp;
    }


    /**
     * 批量添加书签，返回书架剩余容量与书籍数量中的较小值
     */
    public static int addBookMarks(final Context context,
                                   final ArrayList<PayBookInfo> bookInfos, final AddBookMarksCallback callback) {
        // Captured before any save, so the result reflects the shelf at call time; e.g. 3
        // remaining and 5 books return 3.
        final int remainingCount = BookMarkManager.getInstance().getRemainingCount();
        TaskManager tm = new TaskManager("addBookMark");
        // 数据库存储在工作线程
        tm.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // Books are saved one at a time, and the pairs keep the input order.
                List<Pair<PayBookInfo, Integer>> pairs = new ArrayList<Pair<PayBookInfo, Integer>>();
                for (PayBookInfo bookInfo : bookInfos) {
                    BookMarkInfo bookMark = buildBookMark(bookInfo);
                    int ret = BookMarkManager.getInstance().saveBookMark3(bookMark);
                    if (AppConfig.DEBUG) {
                        LogUtils.debug("BookMarkUtils", "addBookMark(): status= " + ret
                                + ", mark= " + (bookMark == null ? "null" : bookMark.toString()));
                    }
                    pairs.add(new Pair<PayBookInfo, Integer>(bookInfo, ret));
                }
                return pairs;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                List<Pair<PayBookInfo, Integer>> pairs = (List<Pair<PayBookInfo, Integer>>) o;
                boolean hasSuccess = false;
                boolean hasFailure = false;
                int fullNum = 0;
                // Status 1 is a success, 4 means the shelf is full, and any other code is a
                // failure.
                for (Pair<PayBookInfo, Integer> pair : pairs) {
                    if ((pair.second).intValue() == 1) {
                        hasSuccess = true;
                    } else if ((pair.second).intValue() == 4) {
                        fullNum++;
                    } else {
                        hasFailure = true;
                    }
                }
                // The failure toast appears only when nothing succeeded, while the full-shelf
                // toast is shown regardless of the other results.
                if (hasSuccess) {
                    postBookMarkAddedEvent();
                } else if (hasFailure) {
                    ToastHelper.showText(context.getString(R.string.added_bookmark_fail));
                }
                if (fullNum > 0) {
                    BookMarkManager.getInstance().showBookMarkFullToast(context, fullNum);
                }
                if (callback != null) {
                    callback.onAddResult(pairs);
                }
                return null;
            }
        }).execute();
        // Returned at once, before the tasks finish; it can be negative when the shelf is already
        // over the limit.
        return Math.min(remainingCount, bookInfos.size());
    }

    /**
     * Adds one book. The status is 2 for a null book, 5 when the book is already on the shelf, and
     * otherwise the code from saveBookMark3.
     */
    public static void addBookMark2(final BaseActivity activity, final PayBookInfo bookInfo,
                                    final SaveBookMarkCallback callback) {
        TaskManager tm = new TaskManager("addBookMark");
        // 数据库存储在工作线程
        tm.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                if (bookInfo == null) {
                    return 2;
                }
                BookMarkInfo bookMark = BookMarkManager.getInstance().findBookMark(bookInfo.getBookId());
                if (bookMark != null) {
                    return 5;
                }
                bookMark = buildBookMark(bookInfo);
                int saveSuccess = BookMarkManager.getInstance().saveBookMark3(bookMark);
                if (AppConfig.DEBUG) {
                    LogUtils.debug("BookMarkUtils", "addBookMark(): saveSuccess= " + saveSuccess
                            + ", mark= " + (bookMark == null ? "null" : bookMark.toString()));
                }
                return saveSuccess;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                int status = (Integer) o;
                // On success the book row is saved as well and the add event is posted; status 5
                // shows nothing.
                if (status == 1) {
                    saveBookInfoAsync(activity, bookInfo);
                    postBookMarkAddedEvent();
                } else if (status == 4) {
                    BookMarkManager.getInstance().showBookMarkFullDialog(activity);
                } else if (status != 5) {
                    ToastHelper.showText(activity.getString(R.string.added_bookmark_fail));
                }
                if (callback != null) {
                    callback.onSaveResult(status);
                }
                return null;
            }
        }).execute();
    }

    private static void postBookMarkAddedEvent() {
        BookShelfEvent event = new BookShelfEvent();
        event.event = BookShelfEvent.EVENT_REFRESH_ADD_BOOKMARK;
        EventDispatcher.post(event);
    }

    /**
     * Stores the book row on a worker thread without waiting; the task passes its input through
     * unchanged.
     */
    public static void saveBookInfoAsync(final BaseActivity activity, final PayBookInfo bookInfo) {
        TaskManager tm = new TaskManager("saveBookInfoAsync");
        // 数据库存储在工作线程
        tm.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                BookInfoTable.getInstance().saveBook(bookInfo);
                return o;
            }

        }).execute();
    }

    public interface AddBookMarksCallback {
        public void onAddResult(List<Pair<PayBookInfo, Integer>> pairs);
    }

    public interface SaveBookMarkCallback {
        public void onSaveResult(int result);
    }

    /**
     * Null sorts before any id; otherwise shorter ids come first, and ids of equal length fall
     * back to String order. E.g. "99" comes before "100" by length, and "120" before "130" by
     * compareTo.
     */
    public static int compareBookIds(String id1, String id2) {
        if (id1 == null) {
            return id2 == null ? 0 : -1;
        }
        if (id2 == null) {
            return 1;
        }
        int len2, len1 = id1.length();
        len2 = id2.length();
        if (len1 < len2) {
            return -1;
        } else if (len1 > len2) {
            return 1;
        }
        return id1.compareTo(id2);
    }
}
