/*
 * Static entry points that open the reader screen for a book at a chosen location: a catalog page,
 * the saved bookmark, a bookmark or note passed in, or JSON parameters. Every path turns its input
 * into a ReaderLocation and ends in startReaderActivity. That method puts the book id, the
 * optional note and the location into TempStore under fixed keys, then starts ReaderActivity on
 * the UI thread. Bookmark lookups run on a worker thread when the call comes from the main thread,
 * and inline otherwise.
 */
package com.bravadex.tmreader.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.utils.LaunchTimer;
import com.bravadex.tmreader.reader.activity.ReaderActivity;
import com.bravadex.tmreader.reader.business.ReaderLocation;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import org.json.JSONObject;

/**
 * 阅读器的API
 */
public class ReadBookApi {

    /**
     * 打开阅读页，阅读到指定章节
     *
     * @param pageIndex 目录索引
     */
    public static void openReaderAtChapter(final Activity activity, final String bookId,
                                           final int pageIndex) {
        if (AppConfig.DEBUG) {
            LogUtils.e("ReadBookApi", "openReader:BookId=" + bookId + ",CatalogIndex=" + pageIndex);
        }
        startReader(activity, bookId, ReaderLocation.ofPage(pageIndex));
    }


    /**
     * 先查询书签再打开阅读器。在主线程调用时采用异步的方式查询。
     */
    public static void openReader(final Activity activity, final String bookId) {
        if (AppConfig.DEBUG) {
            Log.d("ReadBookApi", "openReader() called with: activity = [" + activity + "], bookId = [" + bookId + "]");
        }
        // On the main thread the bookmark lookup runs as a worker-thread task. A following
        // UI-thread task reads the lookup result from its input, and a missing bookmark (null)
        // becomes an empty location.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            TaskManager taskManager = new TaskManager("open reader");
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager Dep, Object input) {
                    return BookMarkManager.getInstance().findBookMark(bookId);
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager Dep, Object input) {
                    startReader(activity, bookId, toReadProgress((BookMarkInfo) input));
                    return null;
                }
            }).execute();
        } else {
            // Off the main thread the lookup runs inline on the caller's thread;
            // startReaderActivity still posts the launch itself to the UI thread.
            startReader(activity, bookId, toReadProgress(BookMarkManager.getInstance().findBookMark(bookId)));
        }
    }

    /**
     * 使用书签（BookMark）打开阅读器
     */
    public static void openReaderWithBookmark(Activity activity, BookMarkInfo markInfo) {
        if (AppConfig.DEBUG) {
            LogUtils.e("ReadBookApi",
                    "openReader:bookMarkInfo=" + (markInfo == null ? "null" : markInfo.toString()));
        }
        // A null bookmark opens nothing, with no fallback to an empty location.
        if (markInfo != null) {
            startReader(activity, markInfo.getBookId(), toReadProgress(markInfo));
        }
    }

    /**
     * 使用书签（BookNote）打开阅读器
     */
    public static void openReaderWithNote(Activity activity, BookNote note) {
        if (note != null) {
            startReaderActivity(activity, note.getBookId(), noteToReadProgress(note), note);
        }
    }

    /**
     * 通过JSON参数打开阅读器
     */
    public static void openReaderFromJson(Activity activity, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // optString yields an empty string when the key is absent, so a missing or blank bookId
        // stops here.
        String bookId = jsonObject.optString("bookId");
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // appMarkFirst defaults to true when absent, which opens at the saved bookmark; an
        // explicit false opens at an empty location instead.
        if (jsonObject.optBoolean("appMarkFirst", true)) {
            openReader(activity, bookId);
        } else {
            startReader(activity, bookId, ReaderLocation.empty());
        }
    }

    /**
     * 启动阅读器
     */
    private static void startReader(Activity activity, String bookId, ReaderLocation location) {
        startReaderActivity(activity, bookId, location, null);
    }

    private static void startReaderActivity(final Activity activity, final String bookId, final
    ReaderLocation location, final BookNote note) {
        // The launch timer is marked before the guard, so a call with a null activity or empty
        // book id still records a start.
        LaunchTimer.markReaderStart();
        if (activity == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ReaderActivity.class);
                // These three TempStore keys are the only data handed to ReaderActivity here,
                // because the intent carries no extras. A null note is stored too, so a plain open
                // also writes a null note value under that key.
                TempStore.put("reader_book_id", bookId);
                TempStore.put("reader_book_note", note);
                TempStore.put("reader_progress", location);
                activity.startActivity(intent);
                ActivityUtils.transitionRight();
            }
        });
    }

    /**
     * 转换阅读进度
     */
    private static ReaderLocation toReadProgress(BookMarkInfo markInfo) {
        // The bookmark's book status is passed as the page index, and its read offset is cast to
        // int.
        if (markInfo != null) {
            return ReaderLocation.ofPagePosition(markInfo.getBookStatus(),
                    (int) markInfo.getReadOffset(), markInfo.getReadStatus());
        }
        return ReaderLocation.empty();
    }

    private static ReaderLocation noteToReadProgress(BookNote note) {
        if (note != null) {
            // The note's chapter id, converted with Integer.valueOf, becomes the page index, with
            // the note's start offset and offset type as the position.
            return ReaderLocation.ofPagePosition(Integer.valueOf(note.getChapterId()),
                    note.getStartOffset(), note.getOffsetType());
        }
        return ReaderLocation.empty();
    }
}
