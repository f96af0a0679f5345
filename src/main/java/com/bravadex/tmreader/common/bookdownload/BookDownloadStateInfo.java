/*
 * Holds one book's download record and derives a UI state from two inputs: a local processing
 * stage (the constants from EMPTY_STATE through FINISHED_STATE) and the download manager's
 * DownloadState.State. Every getter and setter locks on the same private monitor, so one record
 * can be shared between the task thread that advances it and the threads that read it. Setting
 * either the stage or the download state recomputes mUIState through computeUIState. setUIState
 * writes the UI state directly, and that value lasts only until the next such recompute. The is*
 * predicates combine the same three values to answer start, resume, running, paused, failed,
 * finished and unpack questions, and reset returns the record to an empty stage.
 */
package com.bravadex.tmreader.common.bookdownload;

import com.bravadex.tmreader.common.downloads.api.DownloadState;

/**
 * <p>
 * 描述：书籍下载状态相关信息，包括本地状态、下载状态、UI状态、书籍信息等
 * </p>
 */
public class BookDownloadStateInfo {

    /**
     * Package type. isValidBagType accepts only 1 and 2, and the download task chooses between
     * unzipping and renaming on that test.
     */
    private int mBagType;
    private String mBookId;
    private String mBookName;
    private int mBookType;
    /**
     * A new record starts in EMPTY_STATE, which both isStartable and isResumable accept.
     */
    private int mLocalState = EMPTY_STATE;
    /**
     * Null until the first setDownState call. Comparisons against a constant are then simply
     * false, so computeUIState yields STATE_UI_IDLE for a downloading stage with no download
     * state.
     */
    private DownloadState.State mDownState;
    /**
     * Derived value: it is recomputed on every setLocalState or setDownState call, and setUIState
     * can overwrite it in between.
     */
    private int mUIState;
    private String mDownloadUrl;
    /**
     * The byte counts feed getProgress only; a total of 0 makes progress 0.
     */
    private long mCurrentBytes;
    private long mTotalBytes;
    private String mUserId;
    private String mFileSign;
    private String mDownloadQueryKey;
    private String mRcid;
    private String mFilePath;
    private long mDownloadSeq;
    /**
     * The single monitor that guards every field. Java monitors are reentrant, so reset and
     * getProgressText can call other locked methods while they already hold it.
     */
    private final Object lock = new Object();

    public int getBookType() {
        synchronized (lock) {
            return mBookType;
        }
    }

    public void setBookType(int bookType) {
        synchronized (lock) {
            mBookType = bookType;
        }
    }

    public String getBookName() {
        synchronized (lock) {
            return mBookName;
        }
    }

    public void setBookName(String bookName) {
        synchronized (lock) {
            mBookName = bookName;
        }
    }

    public int getBagType() {
        synchronized (lock) {
            return mBagType;
        }
    }

    public void setBagType(int bagType) {
        synchronized (lock) {
            mBagType = bagType;
        }
    }

    public String getBookId() {
        synchronized (lock) {
            return mBookId;
        }
    }

    public void setBookId(String bookId) {
        synchronized (lock) {
            mBookId = bookId;
        }
    }

    public String getDownloadQueryKey() {
        synchronized (lock) {
            return mDownloadQueryKey;
        }
    }

    public void setDownloadQueryKey(String queryKey) {
        synchronized (lock) {
            mDownloadQueryKey = queryKey;
        }
    }

    public String getRcid() {
        synchronized (lock) {
            return mRcid;
        }
    }

    public void setRcid(String rcid) {
        synchronized (lock) {
            mRcid = rcid;
        }
    }

    public void setCurrentBytes(long currentBytes) {
        synchronized (lock) {
            mCurrentBytes = currentBytes;
        }
    }

    public void setTotalBytes(long totalBytes) {
        synchronized (lock) {
            mTotalBytes = totalBytes;
        }
    }

    public String getFilePath() {
        synchronized (lock) {
            return mFilePath;
        }
    }

    public void setFilePath(String filePath) {
        synchronized (lock) {
            mFilePath = filePath;
        }
    }

    /**
     * 无状态
     */
    public static final int EMPTY_STATE = 100;
    /**
     * 初始化状态
     */
    public static final int PREPARE_STATE = 101;
    /**
     * 准备失败状态
     */
    public static final int PREPARE_FAILURE_STATE = 102;
    /**
     * 下载文件状态
     */
    public static final int DOWNLOADING_STATE = 103;
    /**
     * 验证文件状态
     */
    public static final int CHECK_FILE_STATE = 104;
    /**
     * 解压缩状态
     */
    public static final int RELEASE_FILE_STATE = 105;
    /**
     * 完成状态
     */
    public static final int FINISHED_STATE = 106;

    /*
     * UI状态
     */

    public static final int STATE_UI_IDLE = 0;
    public static final int STATE_UI_WAITING = 1;
    public static final int STATE_UI_START = 2;
    public static final int STATE_UI_DOWNLOADING = 3;
    public static final int STATE_UI_PAUSE = 4;
    public static final int STATE_UI_FORCE_PAUSE = 5;
    public static final int STATE_UI_PAUSE_FAIL = 6;

    /**
     * 获取下载文件状态
     */
    public DownloadState.State getDownState() {
        synchronized (lock) {
            return mDownState;
        }
    }

    /**
     * 设置下载文件状态
     */
    public void setDownState(DownloadState.State downState) {
        synchronized (lock) {
            this.mDownState = downState;
            // The UI state is recomputed so that it always matches the new pair. This replaces any
            // value that setUIState wrote earlier.
            mUIState = computeUIState(mLocalState, mDownState);
        }
    }

    /**
     * 设置本地状态信息
     */
    public void setLocalState(int localState) {
        synchronized (lock) {
            this.mLocalState = localState;
            // Same recompute as setDownState, using the download state currently stored.
            mUIState = computeUIState(mLocalState, mDownState);
        }
    }

    public int getLocalState() {
        synchronized (lock) {
            return mLocalState;
        }
    }

    public String getFileSign() {
        synchronized (lock) {
            return mFileSign;
        }
    }

    public void setFileSign(String fileSign) {
        synchronized (lock) {
            this.mFileSign = fileSign;
        }
    }

    public int getUIState() {
        synchronized (lock) {
            return mUIState;
        }
    }

    public void setUIState(int UIState) {
        synchronized (lock) {
            // Manual override of the derived UI state. It lasts only until the next setLocalState
            // or setDownState call.
            this.mUIState = UIState;
        }
    }

    public String getDownloadUrl() {
        synchronized (lock) {
            return mDownloadUrl;
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        synchronized (lock) {
            this.mDownloadUrl = downloadUrl;
        }
    }

    public String getUserId() {
        synchronized (lock) {
            return mUserId;
        }
    }

    public void setUserId(String userId) {
        synchronized (lock) {
            this.mUserId = userId;
        }
    }

    public long getDownloadSeq() {
        synchronized (lock) {
            return mDownloadSeq;
        }
    }

    public void setDownloadSeq(long downloadSeq) {
        synchronized (lock) {
            this.mDownloadSeq = downloadSeq;
        }
    }

    /**
     * Maps the stage to a UI state and reads the download state only in DOWNLOADING_STATE. PREPARE
     * gives WAITING, CHECK_FILE gives DOWNLOADING, RELEASE_FILE and PREPARE_FAILURE give
     * FORCE_PAUSE, and FINISHED gives PAUSE_FAIL. EMPTY or any unknown value stays IDLE. For
     * example, DOWNLOADING_STATE with DOWNLOAD_FAILED yields STATE_UI_FORCE_PAUSE.
     */
    private int computeUIState(int localState, DownloadState.State downState) {
        synchronized (lock) {
            int uiState = STATE_UI_IDLE;
            if (localState == BookDownloadStateInfo.PREPARE_STATE) {
                // 准备下载：等待状态
                uiState = STATE_UI_WAITING;
            } else if (localState == BookDownloadStateInfo.DOWNLOADING_STATE) {
                // 下载文件中
                if (downState == DownloadState.State.NOT_START) {
                    uiState = STATE_UI_START;
                } else if (downState == DownloadState.State.DOWNLOADING) {
                    uiState = STATE_UI_DOWNLOADING;
                } else if (downState == DownloadState.State.DOWNLOAD_PAUSED) {
                    uiState = STATE_UI_PAUSE;
                } else if (downState == DownloadState.State.DOWNLOAD_FAILED) {
                    uiState = STATE_UI_FORCE_PAUSE;
                } else if (downState == DownloadState.State.DOWNLOADED) {
                    // DOWNLOADED while still in the downloading stage gets the same UI state as
                    // DOWNLOAD_PAUSED.
                    uiState = STATE_UI_PAUSE;
                }
            } else if (localState == BookDownloadStateInfo.CHECK_FILE_STATE) {
                // 下载完成后，检查文件状态
                uiState = STATE_UI_DOWNLOADING;
            } else if (localState == BookDownloadStateInfo.RELEASE_FILE_STATE
                    || localState == BookDownloadStateInfo.PREPARE_FAILURE_STATE) {
                // 解压文件状态或准备失败状态
                uiState = STATE_UI_FORCE_PAUSE;
            } else if (localState == BookDownloadStateInfo.FINISHED_STATE) {
                // 书籍下载完成状态
                uiState = STATE_UI_PAUSE_FAIL;
            }
            return uiState;
        }
    }

    public int getProgress() {
        synchronized (lock) {
            int progress = 0;
            if (mTotalBytes != 0) {
                // The product is formed as a long before the float division, so large sizes do not
                // overflow int. For example, 512 of 1024 bytes gives 51200 / 1024 = 50.0, which
                // truncates to 50.
                progress = (int) ((float) (mCurrentBytes * 100) / mTotalBytes);
                progress = Math.abs(progress);
                progress = Math.max(progress, 0);
                // Capped at 99, so a complete transfer (1024 of 1024 gives 100) still reads 99.
                // Only the stage and download state mark completion, through isDownloadFinished.
                progress = Math.min(progress, 99);
            }
            return progress;
        }
    }

    public String getProgressText() {
        synchronized (lock) {
            // For example "50%". The nested getProgress call re-enters the same lock.
            return getProgress() + "%";
        }
    }

    /**
     * 判断是否可以启动下载 开启条件：1、无状态；2、暂停；3、失败。
     */
    public boolean isStartable() {
        synchronized (lock) {
            // True for EMPTY, PREPARE_FAILURE or RELEASE_FILE. It is also true in
            // DOWNLOADING_STATE when the UI shows a pause or the download state is DOWNLOADING,
            // DOWNLOAD_PAUSED or DOWNLOAD_FAILED. For example, DOWNLOADING_STATE with NOT_START is
            // false unless the UI state is STATE_UI_PAUSE.
            return mLocalState == EMPTY_STATE || mLocalState == PREPARE_FAILURE_STATE
                    || mLocalState == RELEASE_FILE_STATE
                    || (mLocalState == DOWNLOADING_STATE && (mUIState == STATE_UI_PAUSE
                    || mDownState == DownloadState.State.DOWNLOADING
                    || mDownState == DownloadState.State.DOWNLOAD_PAUSED
                    || mDownState == DownloadState.State.DOWNLOAD_FAILED));
        }
    }

    /**
     * 判断是否可以恢复下载 恢复条件：1、校验失败；2、解压缩失败；3、暂停。
     */
    public boolean isResumable() {
        synchronized (lock) {
            // Unlike isStartable, a UI state of STATE_UI_PAUSE alone is enough here whatever the
            // stage, so the task's cancel, which sets that UI state, makes any record resumable.
            return mLocalState == EMPTY_STATE
                    || mLocalState == PREPARE_FAILURE_STATE
                    || mLocalState == RELEASE_FILE_STATE
                    || mUIState == STATE_UI_PAUSE
                    || (mLocalState == DOWNLOADING_STATE && (mDownState == DownloadState.State.DOWNLOAD_PAUSED || mDownState == DownloadState.State.DOWNLOAD_FAILED));
        }
    }

    /**
     * 判断下载包类型是否有效
     */
    public boolean isValidBagType() {
        synchronized (lock) {
            // After the download task's checkBookInfo sets the bag type to 4, this is false.
            return mBagType == 1 || mBagType == 2;
        }
    }

    /**
     * 判断是否正在下载
     */
    public boolean isRunning() {
        synchronized (lock) {
            // Covers preparation, file checking, and a transfer that is active or queued
            // (NOT_START). Paused and failed transfers do not count as running.
            return mLocalState == PREPARE_STATE
                    || mLocalState == CHECK_FILE_STATE
                    || (mLocalState == DOWNLOADING_STATE && mDownState != null
                    && (mDownState == DownloadState.State.DOWNLOADING
                    || mDownState == DownloadState.State.NOT_START));
        }
    }

    /**
     * 判断下载文件是否失败
     */
    public boolean isDownloadFailed() {
        synchronized (lock) {
            return mLocalState == DOWNLOADING_STATE
                    && mDownState == DownloadState.State.DOWNLOAD_FAILED;
        }
    }

    /**
     * 判断下载是否被暂停
     */
    public boolean isPaused() {
        synchronized (lock) {
            return mLocalState == DOWNLOADING_STATE
                    && mDownState != null
                    && mDownState == DownloadState.State.DOWNLOAD_PAUSED;
        }
    }

    /**
     * 判断下载是否完成 只有状态为完成才是真正的下载完成状态。
     */
    public boolean isDownloadFinished() {
        synchronized (lock) {
            // Both values must agree. A FINISHED stage with any download state other than
            // DOWNLOADED is not treated as finished.
            return mLocalState == FINISHED_STATE
                    && mDownState != null
                    && mDownState == DownloadState.State.DOWNLOADED;
        }
    }


    /**
     * 是否需要解压
     */
    public boolean needsUnzip() {
        synchronized (lock) {
            // True when the file has fully transferred but the stage never moved past downloading,
            // or when unpacking failed. The task then runs verification and unpacking again.
            return (mLocalState == DOWNLOADING_STATE && mDownState == DownloadState.State.DOWNLOADED)
                    || (mLocalState == RELEASE_FILE_STATE && mDownState != null && mDownState == DownloadState.State.DOWNLOADED);
        }
    }

    /**
     * 清空信息
     */
    public void reset() {
        // Clears the byte counts, query key, id and signature, and ends in EMPTY_STATE with
        // NOT_START, which recomputes the UI state to STATE_UI_IDLE. Book id, name, type, bag
        // type, URL, file path, user id and sequence are kept.
        synchronized (lock) {
            setCurrentBytes(0);
            setTotalBytes(0);
            setDownloadQueryKey("");
            setRcid("");
            setFileSign("");
            setLocalState(EMPTY_STATE);
            setDownState(DownloadState.State.NOT_START);
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            // mBookType and mDownloadSeq are not part of this text.
            return "BookDownloadStateInfo{"
                    + "mBagType=" + mBagType
                    + ", mBookId='" + mBookId + '\''
                    + ", mLocalState=" + mLocalState
                    + ", mDownState=" + mDownState
                    + ", mUIState=" + mUIState
                    + ", mBookName='" + mBookName + '\''
                    + ", mDownloadUrl='" + mDownloadUrl + '\''
                    + ", mCurrentBytes=" + mCurrentBytes
                    + ", mTotalBytes=" + mTotalBytes
                    + ", mUserId='" + mUserId + '\''
                    + ", mFileSign='" + mFileSign + '\''
                    + ", mDownloadQueryKey='" + mDownloadQueryKey + '\''
                    + ", mRcid='" + mRcid + '\''
                    + ", mFilePath='" + mFilePath + '\''
                    + '}';
        }
    }
}
