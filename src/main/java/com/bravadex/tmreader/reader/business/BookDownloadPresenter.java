/*
 * Lets the reader menu download or delete the current book through the typeface-loader contract. A
 * listener registered in the constructor passes manager events for the current book id to the menu
 * view. getLoadState starts an asynchronous lookup whose UI-thread step caches the state in
 * downloadInfo and pushes a button state to the menu. startLoading reads that same cached state:
 * it deletes when the state is DOWNLOADED and starts a download otherwise. onDestroy must be
 * called to remove the listener from the manager singleton.
 */
package com.bravadex.tmreader.reader.business;

import android.text.TextUtils;

import com.bravadex.reader.menu.TypefaceMenuContract;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateListener;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.io.File;
import java.util.Collections;

public class BookDownloadPresenter implements TypefaceMenuContract.TypefaceLoader {
    private final ChapterStateCache readModel;
    private BookDownloadStateInfo downloadInfo;
    private TypefaceMenuContract.TypefaceCallback menuView;
    private final ReaderCallback callback;
    private final TaskManager taskManager;
    /**
     * Events for other books and null states are dropped, so only the book held by readModel
     * reaches onDownloadUpdate.
     */
    private BookDownloadStateListener downloadListener = new BookDownloadStateListener() {
        @Override
        public void onStateChanged(String bookId, BookDownloadStateInfo downState) {
            if (TextUtils.equals(bookId, readModel.getBookId()) && downState != null) {
                onDownloadUpdate(downState);
            }
        }
    };

    /**
     * Registration happens here, so every constructed instance stays attached to the manager until
     * onDestroy runs.
     */
    BookDownloadPresenter(ChapterStateCache readModel, ReaderCallback callback) {
        this.readModel = readModel;
        this.callback = callback;
        taskManager = new TaskManager("BookDownloadPresenter");
        BookDownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void setCallback(TypefaceMenuContract.TypefaceCallback fontView) {
        menuView = fontView;
    }

    @Override
    public void startLoading() {
        // When downloadInfo is null (never queried, or cleared after a delete), this branch is
        // skipped and a download starts.
        if (null != downloadInfo &&
                downloadInfo.getDownState() == DownloadState.State.DOWNLOADED) {
            deleteDownloadedBook();
            ReaderStats.logEvent("view_delete");
            return;
        }
        startDownload();
        ReaderStats.logEvent("view_download");
    }

    private void startDownload() {
        BookDownloadManager.getInstance().start(readModel.getBookId(),
                readModel.getBookInfo().getBookType());
    }

    @Override
    public int getLoadState() {
        // The lookup runs on a worker thread, so the value returned below comes from the earlier
        // cached downloadInfo; the fresh result reaches the menu later through onProgressChanged.
        queryDownloadState();
        return toButtonState(downloadInfo);
    }

    private void queryDownloadState() {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                return BookDownloadManager.getInstance().getDownloadInfo(readModel.getBookId());
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                downloadInfo = (BookDownloadStateInfo) o;
                if (menuView != null) {
                    int buttonState = toButtonState(downloadInfo);
                    menuView.onProgressChanged(buttonState);
                }
                return null;
            }
        }).execute();
    }

    // 将下载界面状态映射为菜单按钮状态
    private int toButtonState(BookDownloadStateInfo bookDownloadStateInfo) {
        if (null == bookDownloadStateInfo) {
            return 0;
        }

        // Example mapping: UI states 1, 2 and 3 give button state 1; states 4 and 5 give 2; state
        // 6 gives 3; state 0 and any other value give 0.
        switch (bookDownloadStateInfo.getUIState()) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
            case 6:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public String getTypefacePath() {
        // Shows "0%" until a lookup or listener event has filled the cache.
        if (downloadInfo == null) {
            return "0%";
        }
        return downloadInfo.getProgressText();
    }

    @Override
    public void onDestroy() {
        BookDownloadManager.getInstance().removeListener(downloadListener);
    }

    private void deleteDownloadedBook() {
        // The final local lets the worker task use this snapshot even if downloadInfo is replaced
        // before the task runs.
        final BookDownloadStateInfo info = downloadInfo;
        if (info == null) return;
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                BookDownloadManager.getInstance().delete(
                        Collections.singletonList(readModel.getBookId()));
                String filePath = info.getFilePath();
                // The boolean from the file delete becomes the next task's input, which that task
                // does not read.
                return new File(filePath).delete();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // Clearing the cache means the next startLoading starts a download unless a new
                // lookup has run first.
                downloadInfo = null;
                if (menuView != null) {
                    menuView.onDownloadFinish();
                }
                callback.refreshDownloadState();
                return null;
            }
        }).execute();
    }

    private void onDownloadUpdate(BookDownloadStateInfo info) {
        // With no menu view attached the update is neither shown nor cached, so downloadInfo keeps
        // its older value.
        if (menuView == null) return;
        downloadInfo = info;
        // States 1 to 3 send the progress text; 4 and 5 report an error; 6 reports a download
        // start; other states change only the cache.
        switch (info.getUIState()) {
            case 1:
            case 2:
            case 3:
                String text = info.getProgressText();
                menuView.onTypefaceSelected(text);
                break;
            case 4:
                menuView.onError();
                break;
            case 5:
                menuView.onError();
                break;
            case 6:
                menuView.onDownloadStart();
                break;
        }
    }

}
