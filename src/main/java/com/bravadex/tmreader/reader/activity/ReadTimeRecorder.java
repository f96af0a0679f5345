/*
 * Times reading sessions as segments. A segment opens at a chapter and page when reader content
 * changes to an unlocked chapter. It closes on a page turn, a pause, a resume while listening, or
 * the start of the next segment. Each closed segment is logged through ReaderStats, and its start
 * and end times are saved through ReadTimeDao. The static start, stop, onResume, onPause,
 * startListen and stopListen calls drive one shared instance, and until start runs the other
 * static calls return early.
 */
package com.bravadex.tmreader.reader.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.EmptyReaderListener;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 阅读时长记录器，记录每次阅读的开始/结束位置和时间，以便估算用户每次阅读的时间。
 */
public class ReadTimeRecorder extends EmptyReaderListener {

    private static ReadTimeRecorder instance;
    /**
     * Sentinel meaning no segment is open; chapterIndex and pageIndex hold it between a segment's
     * end and the next start, which hasValidPosition tests.
     */
    private static int INVALID_VALUE = Integer.MIN_VALUE;

    private ChapterStateCache book;
    private ReaderSdk readController;

    private int chapterIndex = INVALID_VALUE;
    private int pageIndex = INVALID_VALUE;
    private long startTime = INVALID_VALUE;
    private int wordCount = INVALID_VALUE;
    private boolean chapterFree = false;

    /**
     * resumed is set by start and onResume and cleared by onPause; listening is set by startListen
     * and cleared by stopListen. Together they decide whether a paused reader keeps recording
     * time.
     */
    private boolean resumed = false;
    private boolean listening = false;

    private Handler handler;
    private TaskManager taskManager;

    /**
     * Reuses an existing instance and rebinds it to the new controller and book before registering
     * it for page events.
     */
    static void start(ReaderSdk readController, ChapterStateCache book) {
        if (instance == null) {
            instance = new ReadTimeRecorder();
        }
        instance.bind(readController, book);
        instance.resumed = true;
        PageEvents.resetLastPosition();
        PageEvents.addListener(instance);
    }

    /**
     * stop does not call recordPageEnd, so a segment still open here is not logged by it.
     */
    static void stop() {
        PageEvents.removeListener(instance);
        instance = null;
    }

    private ReadTimeRecorder() {
    }

    private void bind(ReaderSdk readController, ChapterStateCache book) {
        this.readController = readController;
        this.book = book;
    }

    @Override
    public void onTurnNext(boolean success) {
        // A turn closes the current segment with reason "2"; the next segment opens only through
        // onContentChanged.
        recordPauseEnd();
    }

    @Override
    public void onTurnPrev(boolean success) {
        recordPauseEnd();
    }

    @Override
    public void onContentChanged() {
        if (readController == null) {
            return;
        }

        MarkInfo markInfo = readController.getReaderController().getController().getMarkInfo();
        // Chapters the cache has no state for are ignored, and locked chapters are not timed, so
        // neither opens a segment.
        if (book.getChapterState(markInfo.getChapterIndex()) == null) {
            return;
        }

        if (!book.isChapterLocked(markInfo.getChapterIndex())) {
            recordPageStart(markInfo.getChapterIndex(), markInfo.getPageIndex());
        }
    }

    public static void onResume() {
        if (AppConfig.DEBUG) {
            FileLogger.i("ReadTime", "Reader onResume");
        }
        if (instance == null) {
            return;
        }
        instance.resumed = true;
        // When listening, the segment that onPause reopened for background time is closed with
        // reason "3" before a new one opens.
        if (instance.listening) {
            instance.recordPageEnd("3");
        }
        instance.onContentChanged();
    }

    public static void onPause(boolean isFinish) {
        if (AppConfig.DEBUG) {
            FileLogger.i("ReadTime", "Reader onPause, isFinish: " + isFinish);
        }
        if (instance == null) {
            return;
        }
        instance.resumed = false;
        // A finishing pause ends with reason "1" and any other pause with "4"; a non-finishing
        // pause while listening opens a fresh segment at once, so listening time is still counted.
        instance.recordPageEnd(isFinish ? "1" : "4");
        if (!isFinish && instance.listening) {
            // 仍在听书时重新开始记录
            instance.onContentChanged();
        }
    }

    public static void startListen() {
        if (AppConfig.DEBUG) {
            FileLogger.i("ReadTime", "start Listen");
        }
        if (instance == null || instance.listening) {
            return;
        }
        instance.listening = true;
        // While resumed, page events already open segments, so one is opened here only for a
        // paused reader.
        if (!instance.resumed) {
            instance.onContentChanged();
        }
    }

    public static void stopListen() {
        if (AppConfig.DEBUG) {
            FileLogger.i("ReadTime", "stop Listen");
        }
        if (instance == null || !instance.listening) {
            return;
        }
        instance.listening = false;
        // While resumed, the visible reader keeps the segment running; a paused reader closes it
        // with reason "4".
        if (!instance.resumed) {
            instance.recordPageEnd("4");
        }
    }


    private void recordPageStart(int chapterIndex, int pageIndex) {
        // At most one segment is open: an unclosed one is ended with reason "3" before its fields
        // are overwritten.
        if (hasValidPosition()) {
            recordPageEnd("3");
        }

        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.startTime = System.currentTimeMillis();
        this.chapterFree = book.isChapterFree(chapterIndex);
        // wordCount is the length of the page text when the chapter content is ready, and 0
        // otherwise or for empty text.
        if (book.isContentReady(chapterIndex)) {
            String pageText = readController.getChapterTitle(1);
            this.wordCount = TextUtils.isEmpty(pageText) ? 0 : pageText.length();
        } else {
            this.wordCount = 0;
        }

        if (AppConfig.DEBUG) {
            FileLogger.d("ReadTime",
                    "Record page start, bid: " + book.getBookId()
                            + ", chapter: " + this.chapterIndex
                            + ", page: " + this.pageIndex
                            + ", time: " + startTime);
        }
    }

    private void recordPauseEnd() {
        recordPageEnd("2");
    }

    private void resetPosition() {
        chapterIndex = INVALID_VALUE;
        pageIndex = INVALID_VALUE;
    }

    private boolean hasValidPosition() {
        return book != null
                && chapterIndex != INVALID_VALUE
                && pageIndex != INVALID_VALUE;
    }

    private void recordPageEnd(String pageEndReason) {
        // Without an open segment nothing is logged, which makes a second end call for the same
        // segment harmless.
        if (!hasValidPosition()) {
            if (AppConfig.DEBUG) {
                FileLogger.e("ReadTime", "record End Invalid Values");
            }
            return;
        }

        long endTime = System.currentTimeMillis();

        if (AppConfig.DEBUG) {
            FileLogger.d("ReadTime",
                    "Record page end, bid: " + book.getBookId()
                            + ", chapter: " + chapterIndex
                            + ", page: " + pageIndex
                            + ", time: " + endTime
                            + ", reason: " + pageEndReason);
        }


        // Example: a segment opened at 1000 ms and ended at 61000 ms is logged with both times and
        // saved as start 1000, end 61000.
        ReaderStats.logPage(book.getBookId(), chapterIndex, pageIndex, wordCount, chapterFree, startTime, endTime);
        saveReadTime(book.getBookId(), this.startTime, endTime);

        // Clearing the position closes the segment, so later end calls return early until
        // recordPageStart runs again.
        resetPosition();
    }

    private void saveReadTime(String bookId, long startTime, long endTime) {
        // Calls from other threads are re-posted to the main looper, so the TaskManager is created
        // and fed on the main thread; the Handler is created on first need.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    saveReadTime(bookId, startTime, endTime);
                }
            });
        } else {
            if (taskManager == null) {
                taskManager = new TaskManager("save_read_time");
            }
            // The database write is submitted as a Task with RunningStatus.WORK_THREAD rather than
            // run on the calling thread.
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object arg) {
                    ReadTimeDao.getInstance().recordDuration(bookId, startTime, endTime);
                    return null;
                }
            }).execute();
        }
    }
}
