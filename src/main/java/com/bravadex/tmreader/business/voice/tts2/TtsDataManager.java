/*
 * Singleton that tracks the offline TTS data package as a numeric state code, persists that code
 * in shared preferences, and drives both download and unpacking. init() must run first: it reads
 * the saved code, builds the DownloadController with itself as listener, and for a saved
 * downloading or paused code reattaches to the saved Uri and re-queries the manager. Each download
 * callback converts the manager's state into the same codes, stores it with the progress, notifies
 * the DataListener, then starts unpacking on completion or cancels on failure. Unpacking runs on a
 * worker thread and its result sets code 5 or 6 on the UI thread.
 */
package com.bravadex.tmreader.business.voice.tts2;

import android.net.Uri;
import android.os.StatFs;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.b.StatFsUtils;

import com.bravadex.tmreader.common.downloads.api.DownloadListener;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadRequest;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.common.utils.SharedPrefsHelper;
import com.bravadex.tmreader.common.stroage.DirTypeImpl;
import com.bravadex.tmreader.common.stroage.PathManager;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * TTS 离线数据管理类
 */
public class TtsDataManager implements DownloadListener {
    /**
     * Created lazily by the synchronized getInstance(), so concurrent first calls share one
     * instance.
     */
    private static TtsDataManager sInstance;
    private DownloadController downloadController;
    /**
     * 状态：0 未下载，1 下载中，2 已暂停，3 已下载，4 下载失败，5 安装完成，6 解压失败
     */
    private int mState;
    /**
     * Whole percent from the last DownloadState seen, truncated by the int cast (42.9 becomes 42);
     * unzipData leaves it unchanged.
     */
    private int mProgress;
    private DataListener listener;

    public synchronized static TtsDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new TtsDataManager();
        }
        return sInstance;
    }

    private TtsDataManager() {

    }

    public void init() {
        initState();
        initDownloader();

        // Paused: reattach the listener to the saved Uri and refresh the code from the manager
        // without resuming; resuming is left to resumeDownload().
        if (mState == 2) {
            Uri uri = restoreUri();
            restoreState(uri);
        } else if (mState == 1) {
            Uri uri = restoreUri();
            restoreState(uri);
            // restoreState may have replaced the saved 1 with the manager's current code, so
            // branch again: still downloading or failed is resumed, and a download that finished
            // while nothing was listening goes straight to unpacking.
            if (mState == 1) {
                downloadController.resume();
            } else if (mState == 3) {
                unzipData();
            } else if (mState == 4) {
                downloadController.resume();
            }
        } else if (mState == 4) {

        } else if (mState == 3) {
            // A saved 3 means the download finished but no unpack result was stored, so unpacking
            // is run again.
            unzipData();
        } else if (mState == 0) {

        }
    }

    private void initState() {
        // Falls back to 0 (not downloaded) when no code has been stored yet.
        mState = SharedPrefsHelper.getInt("sp_tts_data", "sp_tts_data_status", 0);
        LogUtils.d(TAG, "init download state:" + mState);
    }

    private void initDownloader() {
        String url = "https://static-assets.example/voice/tts.zip";
        DownloadRequest task = buildDownloadRequest(DownloadRequest.parseUrl(url));
        downloadController = new DownloadController(DownloadManager.getInstance(), task);
        downloadController.setListener(this);
    }

    /**
     * 下载开始
     */
    public void startDownload() {
        LogUtils.d(TAG, "download start");
        downloadController.start();
    }

    /**
     * 暂停下载
     */
    public void pauseDownload() {
        LogUtils.d(TAG, "download paused");
        downloadController.pause();
    }

    /**
     * 恢复下载
     */
    public void resumeDownload() {
        LogUtils.d(TAG, "download resumed");
        downloadController.resume();
    }

    public boolean isReady() {
        return mState == 5;
    }

    private String getDownloadFilePath() {
        return PathManager.getInstance().getDirPath(DirTypeImpl.IDST_DOWNLOAD) + "/tts.zip";
    }

    private String getBackupDir() {
        return PathManager.getInstance().getDirPath(DirTypeImpl.IDST_BACKUP);
    }

    private String getDownloadDir() {
        return PathManager.getInstance().getDirPath(DirTypeImpl.IDST_DOWNLOAD);
    }

    @Override
    public void onDownloadStateChanged(DownloadState state) {
        // setState persists the code before the listener is told, so a restart after this callback
        // starts from it.
        int stateCode = toStateCode(state.getState());
        setState(stateCode);
        updateProgress(state);
        LogUtils.d(TAG, "download state：" + stateCode + " " + "download progress：" + (int) state.getPercent());

        notifyListener(mState, mProgress);

        // Completion starts unpacking right away; a failure removes the download from the manager.
        if (mState == 3) {
            unzipData();
        } else if (mState == 4) {
            downloadController.cancel();
        }
    }

    private void notifyListener(int state, int progress) {
        if (listener != null) {
            listener.onProgressChanged(state, progress);
        }
    }

    public void unzipData() {
        // Set in memory only, so getState() reports installing while the task runs and the dialog
        // redraws with that.
        mState = 3;

        if (AppConfig.DEBUG) {
            StatFs statFs = new StatFs(getDownloadDir());
            // Two blocks are subtracted from the free count before multiplying by block size; for
            // 4096-byte blocks with 1000 free this gives 4096 × 998 = 4,087,808 bytes, logged as 3
            // MB.
            long available = StatFsUtils.blockSizeBytes(statFs) * (StatFsUtils.availableBlockCount(statFs) - 2L);
            LogUtils.d(TAG, "availableBytes = " + available + "  availableMbs = " + (available / 1024 / 1024));
        }

        new TaskManager("unzipTtsData").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object pre) {
                LogUtils.d(TAG, "start unzip...");
                // Extracts the archive into the download directory first and, only if that
                // succeeds, again into the backup directory with the flag set to true; the
                // combined result becomes pre for the next task.
                Boolean ret = ZipExtractor.unzipFile2(getDownloadFilePath(), getDownloadDir(), false);
                if (ret) {
                    LogUtils.d(TAG, "start backup...");
                    ret = ZipExtractor.unzipFile2(getDownloadFilePath(), getBackupDir(), true);
                }
                return ret;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object pre) {
                // Unboxes the worker's Boolean; both branches store the final code and notify the
                // listener on the UI thread.
                boolean result = (boolean) pre;
                if (result) {
                    LogUtils.d(TAG, "unzip successful");
                    setState(5);
                    SharedPrefsHelper.putInt("sp_tts_data", "sp_tts_data_status", 5);
                    notifyListener(mState, mProgress);
                } else {
                    LogUtils.d(TAG, "unzip failed");
                    setState(6);
                    SharedPrefsHelper.putInt("sp_tts_data", "sp_tts_data_status", 6);
                    notifyListener(mState, mProgress);
                }
                return null;
            }
        }).execute();
    }

    public int getState() {
        return mState;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public interface DataListener {
        void onProgressChanged(int state, int progress);
    }

    private static final String TAG = "TtsDataTracker";

    private DownloadRequest buildDownloadRequest(Uri uri) {
        DownloadRequest task = new DownloadRequest(uri);
        task.setShowNotification(false);
        task.setDestination(getDownloadDir(), "tts.zip");
        return task;
    }

    /**
     * Every change made through here is written to preferences at once, unlike the direct
     * assignments in unzipData and in restoreState's null case.
     */
    private void setState(int mState) {
        this.mState = mState;
        SharedPrefsHelper.putInt("sp_tts_data", "sp_tts_data_status", mState);
    }

    private void updateProgress(DownloadState state) {
        mProgress = (int)state.getPercent();
    }
    
    private Uri restoreUri() {
        // Reads the Uri saved by DownloadController at start() and hands it back to the controller
        // so its later pause, resume and cancel calls use it.
        String uriStr = SharedPrefsHelper.getString("sp_tts_data", "sp_key_content_uri_str", "");
        Uri uri = Uri.parse(uriStr);
        downloadController.restoreUri(uri);
        return uri;
    }

    private void restoreState(Uri uri) {
        DownloadState state = downloadController.queryState(uri);
        // When the manager has no record, the code drops to 0 in memory only and the saved code is
        // left as it was.
        if (state == null) {
            mState = 0;
        } else {
            setState(toStateCode(state.getState()));
            updateProgress(state);
        }
    }

    private int toStateCode(DownloadState.State state) {
        // Any state other than the five listed maps to 0; codes 5 and 6 never come from the
        // manager, only from unpacking.
        int code = 0;
        if (state == DownloadState.State.NOT_START) {
            code = 0;
        } else if (state == DownloadState.State.DOWNLOADING) {
            code = 1;
        } else if (state == DownloadState.State.DOWNLOAD_PAUSED) {
            code = 2;
        } else if (state == DownloadState.State.DOWNLOADED) {
            code = 3;
        } else if (state == DownloadState.State.DOWNLOAD_FAILED) {
            code = 4;
        }
        return code;
    }
}
