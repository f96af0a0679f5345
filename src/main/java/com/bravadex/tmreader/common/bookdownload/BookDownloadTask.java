/*
 * Runs one book's download as a Runnable and also receives the download manager's state callbacks
 * as a DownloadListener. run restores the saved record from BookDownloadDbControl and sanitizes
 * it. It then either completes earlier work (verify, then unpack or rename), resumes a paused
 * transfer, or prepares a fresh one (book info, URL, storage check, enqueue). Next it subscribes
 * to the transfer and loops in waitForDownload, which blocks on BookDownloadManager's lock until
 * onDownloadStateChanged updates the shared BookDownloadStateInfo and signals. cancel and delete
 * only raise flags that the loop and prepareDownload check; each change is published through
 * BookDownloadManager and, where requested, saved.
 */
package com.bravadex.tmreader.common.bookdownload;

import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.downloads.api.DownloadListener;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadRequest;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.book.provider.bean.ChapterDownloadInfo;
import com.bravadex.tmreader.reader.bookinfo.BookPathUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * 描述：下载线程
 * </p>
 */
public class BookDownloadTask implements DownloadListener, Runnable {

    private final static boolean DEBUG = AppConfig.DEBUG;

    private final String bookId;
    private final String mUserId;
    private final int bookType;
    /**
     * Replaced in run by the database copy and written by the listener callback, hence volatile. A
     * caller that kept the result of getDownloadInfo before run swapped the record still holds the
     * old instance.
     */
    private volatile BookDownloadStateInfo downloadInfo;
    /**
     * Set by cancel or delete. It is checked after each preparation step and after each wake-up in
     * waitForDownload.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Once delete sets it, updateDownloadInfo and saveDownloadState neither save nor publish.
     */
    private AtomicBoolean deleted = new AtomicBoolean(false);
    /**
     * True from construction until run returns by any path, so a task that has not run yet still
     * reports itself as running.
     */
    private AtomicBoolean running=new AtomicBoolean(true);

    public BookDownloadTask(String userId, String bookId, int bookType) {
        this.mUserId = userId;
        this.bookId = bookId;
        this.bookType = bookType;

        this.downloadInfo = new BookDownloadStateInfo();
        this.downloadInfo.setUserId(mUserId);
        this.downloadInfo.setBookId(bookId);
        this.downloadInfo.setBookType(bookType);
        // Initial UI state, shown until run replaces the record with a saved one from the
        // database.
        this.downloadInfo.setUIState(BookDownloadStateInfo.STATE_UI_START);

        if (DEBUG) {
            LogUtils.error("BookDownloadTask", " create BookDownloadTask: bookId= " + bookId + ",userId= " + mUserId);
        }
    }

    public void resetUiState() {
        // Changes only the UI value of the current record; the stage and download state are
        // untouched.
        downloadInfo.setUIState(BookDownloadStateInfo.STATE_UI_START);
    }

    public String getBookId() {
        return bookId;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isRunning() {
        return running.get();
    }

    @Override
    public void run() {
        try {
            paused.set(false);

            if (DEBUG) {
                LogUtils.error("BookDownloadTask", "==========================   download task start ============================= ");
                LogUtils.error("BookDownloadTask", " run BookDownloadTask: bookId= " + bookId + ",userId= " + mUserId);
            }

            BookDownloadStateInfo transfer = loadDownloadInfo();
            // A null result means no usable saved record, so the fresh record built by the
            // constructor is kept.
            if (transfer != null) {
                downloadInfo = transfer;
            }

            // False when the record was already finished, or was just verified and unpacked or
            // renamed here; no download is started in either case.
            if (!checkDownloadState()) {
                return;
            }

            // True means a new download must be prepared. False means a paused transfer whose file
            // exists was resumed, and its saved query key is reused below.
            if (checkPausedDownload()) {
                if (!downloadBook()) {
                    return;
                }
            }

            // The subscription must be in place before waiting, because only these callbacks wake
            // waitForDownload.
            DownloadManager.getInstance().subscribe(Uri.parse(downloadInfo.getDownloadQueryKey()), this);
            waitForDownload();

            // Skipped when the record holds no query key.
            if (!TextUtils.isEmpty(downloadInfo.getDownloadQueryKey())) {
                DownloadManager.getInstance().unsubscribe(Uri.parse(downloadInfo.getDownloadQueryKey()), this);
            }

            if (DEBUG) {
                LogUtils.error("BookDownloadTask", "==========================   download task over ============================= ");
            }
        } finally {
            running.set(false);
        }
    }

    private boolean checkDownloadState() {
        // 避免脏数据
        checkDownloadInfo(downloadInfo);

        // 下载完成
        if (downloadInfo.isDownloadFinished()) {
            // A finished record is only republished; nothing is saved.
            updateDownloadInfo(false);
            if (DEBUG) {
                LogUtils.debug("BookDownloadTask", "   checkDownloadState downloadFinished: return");
            }
            return false;
        }

        // 重新解压
        if (downloadInfo.needsUnzip()) {
            // A complete file whose check or unpack did not finish is processed again here,
            // synchronously.
            handleDownloaded();
            if (DEBUG) {
                LogUtils.debug("BookDownloadTask", "   checkDownloadState unzipFile: restart unzipFile, return");
            }
            return false;
        }

        return true;
    }

    private boolean checkPausedDownload() {
        boolean need = false;

        // 下载是否被暂停
        if (!downloadInfo.isPaused()) {
            need = true;
        } else {
            // 如果没有下载文件，但暂停，则修改状态为无状态
            final String filePath = downloadInfo.getFilePath();
            // A pause with no file on disk cannot be resumed, so the record is emptied and its
            // database row removed. Returning true then forces a fresh download.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                downloadInfo.setLocalState(BookDownloadStateInfo.EMPTY_STATE);
                BookDownloadDbControl.getInstance().deleteDownloadInfos(mUserId, Collections.singletonList(bookId));
                need = true;
            } else {
                // The file exists, so the same transfer resumes under its saved query key and
                // preparation is skipped.
                DownloadManager.getInstance().resumeDownload(Uri.parse(downloadInfo.getDownloadQueryKey()));
                downloadInfo.setLocalState(BookDownloadStateInfo.DOWNLOADING_STATE);
                updateDownloadInfo(false);
                if (DEBUG) {
                    LogUtils.debug("BookDownloadTask", "   checkDownloadState paused: restart running");
                }
            }
        }

        // A failed record is never paused, so need is already true here. Its partial file and
        // manager entry are removed before downloadBook starts over.
        if (downloadInfo.isDownloadFailed()) {
            deleteDownloadFiles();
            if (DEBUG) {
                LogUtils.debug("BookDownloadTask", "   checkDownloadState: Download File Fail: need reDownload");
            }
        }

        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "   check State finish, ready reDownload: " + downloadInfo.toString());
        }

        return need;
    }

    private boolean downloadBook() {
        // 重置下载信息
        downloadInfo.reset();
        downloadInfo.setLocalState(BookDownloadStateInfo.PREPARE_STATE);
        // Each stage is saved as it is reached, so a later run can see where the previous one
        // stopped.
        updateDownloadInfo(true);

        // 准备下载参数
        if (!prepareDownload()) {
            // A failed or cancelled preparation is saved as PREPARE_FAILURE_STATE, which
            // isStartable and isResumable accept for a retry.
            downloadInfo.setLocalState(BookDownloadStateInfo.PREPARE_FAILURE_STATE);
            updateDownloadInfo(true);
            return false;
        }

        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "   downloadBook: download file start ...");
        }

        // 文件下载
        downloadInfo.setLocalState(BookDownloadStateInfo.DOWNLOADING_STATE);
        createDownloadFile();
        // The save comes after createDownloadFile so that the database row includes the new file
        // path and query key.
        updateDownloadInfo(true);

        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "   downloadBook : ready finish, waiting download file...");
        }

        return true;
    }

    /**
     * 异步等待Download进度更新通知
     */
    private void waitForDownload() {
        // Each pass blocks until a callback signals, then acts on the latest download state.
        // DOWNLOADING or NOT_START continue the loop, or pause it if cancel was requested. FAILED,
        // DOWNLOADED and PAUSED end the loop, and any other value, including null, just waits
        // again.
        for (; ; ) {
            // 同步等待其它线程的通知

            waitDownloadFile();

            DownloadState.State downloadState = downloadInfo.getDownState();

            if (DEBUG) {
                LogUtils.debug("BookDownloadTask", "notify: check download state [start]: state = " + downloadState);
            }

            if (downloadState == DownloadState.State.DOWNLOADING || downloadState == DownloadState.State.NOT_START) {
                if (downloadInfo.getLocalState() != BookDownloadStateInfo.DOWNLOADING_STATE) {
                    saveDownloadState();
                }

                boolean isPaused = paused.get();
                LogUtils.error("BookDownloadTask", "   file downloading, " + downloadInfo.getProgress() + ",mPaused：" + isPaused);
                // cancel and delete only set the flag. The transfer itself is paused here after
                // the next wake-up, and the paused record is saved before returning.
                if (isPaused) {
                    downloadInfo.setUIState(BookDownloadStateInfo.STATE_UI_PAUSE);
                    DownloadManager.getInstance().pauseDownload(Uri.parse(downloadInfo.getDownloadQueryKey()));
                    saveDownloadState();
                    return;
                } else {
                    // ui update..
                    updateDownloadInfo(false);
                }
            } else {
                if (downloadState == DownloadState.State.DOWNLOAD_FAILED) {
                    updateDownloadInfo(false);
                    if (DEBUG) {
                        LogUtils.error("BookDownloadTask", "   file download failed, state = " + downloadState);
                    }
                    break;
                } else if (downloadState == DownloadState.State.DOWNLOADED) {
                    // The complete file is verified and then unpacked or renamed on this thread,
                    // before run unsubscribes.
                    handleDownloaded();
                    if (DEBUG) {
                        LogUtils.error("BookDownloadTask", "   file downloaded , state = " + downloadState);
                    }
                    break;
                } else if (downloadState == DownloadState.State.DOWNLOAD_PAUSED) {
                    updateDownloadInfo(false);
                    if (DEBUG) {
                        LogUtils.error("BookDownloadTask", "   file download paused, state = " + downloadState);
                    }
                    break;
                }
                if (DEBUG) {
                    LogUtils.error("BookDownloadTask", "   file download error state = " + downloadState);
                }
            }

            if (DEBUG) {
                LogUtils.debug("BookDownloadTask", "notify: check download state [end]: keep wait download file, state = " + downloadState);
            }
        }
    }

    public void cancel() {
        // The flag stops either prepareDownload or the wait loop. The pause UI state is published
        // at once but not saved.
        paused.set(true);

        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "call cancel: downloadInfo= " + downloadInfo.toString());
        }

        downloadInfo.setUIState(BookDownloadStateInfo.STATE_UI_PAUSE);
        updateDownloadInfo(false);
    }

    /**
     * 删除任务
     */
    public void delete() {
        // Marks the task deleted first, so that no later save or notification from this task goes
        // out. The IDLE UI state set here is not published.
        deleted.set(true);
        paused.set(true);

        downloadInfo.setUIState(BookDownloadStateInfo.STATE_UI_IDLE);
    }

    public BookDownloadStateInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public void onDownloadStateChanged(DownloadState state) {
        if (DEBUG) {
            state.logState();
        }

        // The sequence number is recorded before the state, because the mapping below depends on
        // it.
        downloadInfo.setDownloadSeq(state.getDownloadSeq());
        DownloadState.State value = state.getState();
        // Mapping this case to DOWNLOADING keeps waitForDownload looping and the stage at
        // DOWNLOADING_STATE.
        if (value == DownloadState.State.DOWNLOAD_PAUSED && state.getDownloadSeq() == 1) {
            // 暂停状态且序号为1时按下载中处理
            downloadInfo.setDownState(DownloadState.State.DOWNLOADING);
        } else {
            downloadInfo.setDownState(state.getState());
        }

        // Byte counts are copied only while downloading, so every other state keeps the last
        // progress value.
        if (downloadInfo.getDownState() == DownloadState.State.DOWNLOADING) {
            downloadInfo.setCurrentBytes(state.getCurrentBytes());
            downloadInfo.setTotalBytes(state.getTotalBytes());
            if (downloadInfo.getLocalState() != BookDownloadStateInfo.DOWNLOADING_STATE) {
                downloadInfo.setLocalState(BookDownloadStateInfo.DOWNLOADING_STATE);
            }
        }

        // Wakes waitForDownload, which then reads the state stored just above.
        notifyCheckDownloadFile();
    }

    private boolean prepareDownload() {
        // The paused flag is checked after each slow step, so a cancel during preparation makes it
        // fail. downloadBook records that failure as PREPARE_FAILURE_STATE.
        if (!checkBookInfo() || paused.get()) {
            return false;
        }

        if (!loadDownloadUrl() || paused.get()) {
            return false;
        }

        return true;
    }

    private void createDownloadFile() {
        // The file is first written under the downloading name. After verification it is unpacked,
        // or renamed by renameDownloadedFile to the final book name.
        DownloadRequest sb = new DownloadRequest(DownloadRequest.parseUrl(downloadInfo.getDownloadUrl()));
        final String saveDir = BookPathUtils.getBookDirPath(mUserId, bookId);
        final String fileName = BookPathUtils.getDownloadingFileName(mUserId, bookId, downloadInfo.getBagType());
        sb.setDestination(saveDir, fileName);
        sb.setShowNotification(false);

        Uri uri = DownloadManager.getInstance().enqueue(sb);
        // Resume, verification, unpacking and deleteDownloadFiles all use the path and query key
        // stored here.
        downloadInfo.setFilePath(saveDir + fileName);
        downloadInfo.setDownloadQueryKey(uri.toString());
    }

    private boolean checkBookInfo() {
        if (DEBUG) {
            LogUtils.debug("BookDownloadTask", "   download check downloadInfo: start");
        }

        PayBookInfo bookInfo = BookInfoLoader.getBookInfo(mUserId, bookId);
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getFormats())) {
            if (AppConfig.DEBUG) {
                LogUtils.error("BookDownloadTask", "   download bookInfo: error, return, bookInfo=" + (bookInfo == null ? "null" : "formats=" + bookInfo.getFormats()));
            }
            return false;
        }

        // Bag type is fixed to 4 here, and isValidBagType accepts only 1 and 2, so a download
        // prepared here is renamed rather than unzipped.
        downloadInfo.setBagType(4);
        downloadInfo.setBookName(bookInfo.getBookName());
        return true;
    }

    private boolean loadDownloadUrl() {
        ChapterDownloadInfo chapterInfo = BookInfoLoader.fetchDownloadInfo(mUserId, bookId, downloadInfo.getBagType());
        if (chapterInfo == null || TextUtils.isEmpty(chapterInfo.getDownloadUrl())) {
            if (DEBUG) {
                LogUtils.error("BookDownloadTask", "   downloadBook load downUrl: error");
            }
            return false;
        }

        // The status value of the fetched info is used as the file size for the storage check.
        if (!hasEnoughStorage(chapterInfo.getStatus())) {
            if (DEBUG) {
                LogUtils.error("BookDownloadTask", "   downloadBook Storage Available : error, needSize=" + chapterInfo.getStatus());
            }
            return false;
        }

        downloadInfo.setDownloadUrl(chapterInfo.getDownloadUrl());
        downloadInfo.setRcid(chapterInfo.getFilePath());
        downloadInfo.setFileSign(chapterInfo.getTempPath());
        return true;
    }

    private void updateDownloadInfo(boolean save) {
        // A save happens only when requested, but publishing happens on every call. Both stop once
        // delete has run.
        if (!deleted.get() && save) {
            saveDownloadState();
        }
        if (!deleted.get()) {
            BookDownloadManager.getInstance().notifyDownloadState2(downloadInfo);
        }
    }

    private void handleDownloaded() {
        // Saved as CHECK_FILE_STATE first, so listeners and isRunning report work in progress
        // during verification.
        downloadInfo.setLocalState(BookDownloadStateInfo.CHECK_FILE_STATE);
        updateDownloadInfo(true);

        boolean download = checkFileSign();

        if (download) {
            if (DEBUG) {
                LogUtils.error("BookDownloadTask", "============= check File sign success");
            }

            if (downloadInfo.isValidBagType()) {
                downloadInfo.setLocalState(BookDownloadStateInfo.CHECK_FILE_STATE);
                updateDownloadInfo(true);

                // 解压文件
                download = releaseFile();
                if (download) {
                    downloadInfo.setLocalState(BookDownloadStateInfo.FINISHED_STATE);
                } else {
                    // This value does not last, because a failed unzip leaves download false and
                    // the code below overwrites the stage with PREPARE_FAILURE_STATE.
                    downloadInfo.setLocalState(BookDownloadStateInfo.RELEASE_FILE_STATE);
                }
            } else {
                // 文件已经在下载的时候指定了存在路径，只需要修改文件名即可
                download = renameDownloadedFile();
                if (DEBUG) {
                    LogUtils.error("BookDownloadTask", "============= download finish：" + downloadInfo.toString());
                }
            }
        }

        if (!download) {
            // Files are deleted before reset, because reset clears the query key that
            // deleteDownloadFiles needs.
            deleteDownloadFiles();
            downloadInfo.reset();
            downloadInfo.setLocalState(BookDownloadStateInfo.PREPARE_FAILURE_STATE);
        } else {
            // isDownloadFinished also requires the download state to be DOWNLOADED, so this stage
            // alone does not make it true.
            downloadInfo.setLocalState(BookDownloadStateInfo.FINISHED_STATE);
        }
        updateDownloadInfo(true);
    }

    private void deleteDownloadFiles() {
        // Removes the file and the manager's entry for the transfer; each step is skipped when its
        // value is empty.
        if (!TextUtils.isEmpty(downloadInfo.getFilePath())) {
            FileIoUtils.deleteFile(new File(downloadInfo.getFilePath()));
        }
        if (!TextUtils.isEmpty(downloadInfo.getDownloadQueryKey())) {
            DownloadManager.getInstance().removeDownload(Uri.parse(downloadInfo.getDownloadQueryKey()));
        }
    }

    private boolean checkFileSign() {
        return DownloadHelper.verifyFileSign(downloadInfo);
    }

    private boolean releaseFile() {
        if (DEBUG) {
            LogUtils.debug("BookDownloadTask", "============= download release file: start");
        }

        String filePath = BookPathUtils.getChapterDirPath(mUserId, bookId);
        // Extracts the downloaded archive into the book's chapter directory. Only the boolean
        // result decides between success and failure.
        boolean relase = FileIoUtils.unzip(downloadInfo.getFilePath(), filePath, true);
        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "============= download release finish result: " + relase);
        }

        return relase;
    }

    private boolean renameDownloadedFile() {
        final String saveDir = BookPathUtils.getBookDirPath(mUserId, bookId);
        final String fileName = BookPathUtils.getBookFileName(mUserId, bookId, downloadInfo.getBagType());

        File newFile = new File(saveDir, fileName);
        File oldFile = new File(downloadInfo.getFilePath());
        // An existing target is deleted first, because File.renameTo does not reliably replace an
        // existing file. The stored path switches to the new file even when the rename fails.
        boolean checkNewFile = newFile.exists() ? newFile.delete() : true;
        boolean renameFile = oldFile.renameTo(newFile);
        downloadInfo.setFilePath(newFile.getAbsolutePath());
        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "onDownloadFileFinish: checkNewFile= " + checkNewFile + ", renameFile= " + renameFile);
        }
        return checkNewFile && renameFile;
    }

    /**
     * 判断当前可用空间是否足够
     *
     * @param fileSize 文件大小
     */
    private boolean hasEnoughStorage(long fileSize) {
        // For example, a 30 MiB file needs the 100 MiB floor, while an 80 MiB file needs 160 MiB.
        long totalSize = Math.max(104857600L, fileSize * 2); // 至少预留100M或两倍文件大小的空间
        return CommonUtils.hasEnoughStorage(totalSize);
    }

    /**
     * 保存信息
     */
    private void saveDownloadState() {
        // A deleted task never saves again.
        if (deleted.get() || downloadInfo == null) {
            return;
        }

        BookDownloadDbControl.getInstance().saveDownloadInfo2(downloadInfo);

        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "saveDownloadState: localState=" + downloadInfo.getLocalState() + ", UI state=" + downloadInfo.getUIState());
        }
    }

    /**
     * 从本地数据库初始化下载信息
     */
    private BookDownloadStateInfo loadDownloadInfo() {
        BookDownloadStateInfo info = BookDownloadDbControl.getInstance().queryDownloadInfo(mUserId, bookId);
        // checkDownloadInfo ignores null, and run keeps the constructor's record in that case.
        checkDownloadInfo(info);
        return info;
    }

    private void checkDownloadInfo(BookDownloadStateInfo info) {
        if (info == null) {
            return;
        }

        // 避免出现【进入下载态，但实际没下载】的异常数据
        if (info.getLocalState() == BookDownloadStateInfo.DOWNLOADING_STATE
                && info.getDownState() == DownloadState.State.DOWNLOADING) {
            if (DEBUG) {
                LogUtils.error("BookDownloadTask", "checkDownloadFile error state: enter downloading file progress, but not download");
            }

            info.setDownState(DownloadState.State.DOWNLOAD_PAUSED);
        }

        // Applies to a finished renamed download (bag type not 1 or 2) or a paused transfer. A
        // non-empty path whose file is gone sends the record back to EMPTY_STATE, while an empty
        // path is left for checkPausedDownload.
        if ((info.getLocalState() == BookDownloadStateInfo.FINISHED_STATE
                && !info.isValidBagType())
                || (info.getLocalState() == BookDownloadStateInfo.DOWNLOADING_STATE
                && info.getDownState() == DownloadState.State.DOWNLOAD_PAUSED)) {
            if (!TextUtils.isEmpty(info.getFilePath()) && !new File(info.getFilePath()).exists()) {
                info.setLocalState(BookDownloadStateInfo.EMPTY_STATE);
                if (DEBUG) {
                    LogUtils.error("BookDownloadTask", "checkDownloadFile file not exists , set to Empty State, file: " + info.getFilePath());
                }
            }
        }
    }

    /**
     * 等待下载状态变化的通知
     */
    private void waitDownloadFile() {
        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "   waitDownloadFile: localState=" + downloadInfo.getLocalState() + ", UI state=" + downloadInfo.getUIState());
        }

        // Blocks on BookDownloadManager's lock until notifyCheckDownloadFile, called from
        // onDownloadStateChanged, signals it.
        BookDownloadManager.getInstance().awaitLock();
    }

    /**
     * 通知等待线程检查下载状态
     */
    private void notifyCheckDownloadFile() {
        if (DEBUG) {
            LogUtils.error("BookDownloadTask", "   notifyCheckDownloadFile: localState=" + downloadInfo.getLocalState() + ", UI state=" + downloadInfo.getUIState());
        }

        // The wake-up the loop in waitForDownload depends on; without it the task thread stays
        // blocked in awaitLock.
        BookDownloadManager.getInstance().notifyLock();
    }
}
