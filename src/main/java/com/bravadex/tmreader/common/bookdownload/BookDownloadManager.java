/*
 * Tracks book downloads for the signed-in user. startDownload goes through DownloadHelper's
 * network and storage checks, then creates or reuses a BookDownloadTask stored in downloadInfoMap
 * under a userId_bookId key and runs it on a thread pool. Stopping, deleting and account switches
 * remove tasks from that map, cancel or delete them, and wake threads waiting in awaitLock.
 * Queries read live tasks first and fall back to rows from BookDownloadDbControl. State changes
 * reach listeners through notifyDownloadState2 on the UI thread, which also shows toasts and drops
 * updates for a user who is no longer current.
 */
package com.bravadex.tmreader.common.bookdownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.common.utils.ThreadPools;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class BookDownloadManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static BookDownloadManager instance;

    /**
     * Copy-on-write, so notifyDownloadState2 can iterate on the UI thread while other threads add
     * or remove listeners without a ConcurrentModificationException.
     */
    private List<BookDownloadStateListener> listeners = new CopyOnWriteArrayList<BookDownloadStateListener>();

    /**
     * Holds live tasks keyed by buildKey(userId, bookId); every write to it happens inside
     * synchronized (downloadInfoMap).
     */
    private final Map<String, BookDownloadTask> downloadInfoMap = new HashMap<String, BookDownloadTask>();

    /**
     * Monitor used only by awaitLock and notifyLock; it guards no data.
     */
    private final Object mLock = new Object();

    /**
     * 用于监听账号变化
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(Account oldAccount, Account newAccount) {
            // Passes the accounts' open ids, while onUserChanged re-reads the current id from
            // AccountHelper for mUserId.
            onUserChanged(oldAccount.openId, newAccount.openId);
        }
    };
    /**
     * Shared by download tasks and the startup database reset submitted in initDatabase.
     */
    private ExecutorService executor = ThreadPools.newFixedThreadPool(3);

    /**
     * Read by every per-book call to build keys and by notifyDownloadState2 to filter updates;
     * onUserChanged replaces it when the account changes.
     */
    private String mUserId;

    private BookDownloadManager() {
        initDatabase();
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
        mUserId = AccountHelper.getUserId();
    }


    /**
     * Creates the singleton once under the class lock. release, a static synchronized method on
     * the same class object, clears it, so the next call builds a new manager with a new account
     * listener and a new database reset.
     */
    public static BookDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BookDownloadManager.class) {
                if (instance == null) {
                    instance = new BookDownloadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(BookDownloadStateListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // state change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BookDownloadStateListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void start(String bookId, int bagType) {
        startDownload(bookId, bagType, null);
    }

    /**
     * The body runs only when DownloadHelper.checkAndDownload allows it, either at once or after
     * the user confirms the mobile-network dialog. If the check shows a toast or storage dialog,
     * or the bookmark step takes over, nothing starts and doneListener is not called.
     */
    public void startDownload(final String bookId, final int bagType, final BookDownloadDoneListener doneListener) {
        if (DEBUG) {
            LogUtils.info("BookDownloadApi", "start Download Book: " + bookId);
        }
        DownloadHelper.checkAndDownload(bookId, new Runnable() {
            @Override
            public void run() {
                // The key uses mUserId as it is when the body runs, which after a confirmation
                // dialog may be later than the call.
                final String key = buildKey(mUserId, bookId);
                BookDownloadTask task;
                synchronized (downloadInfoMap) {
                    task = downloadInfoMap.get(key);
                    if (task == null) {
                        task = new BookDownloadTask(mUserId, bookId, bagType);
                        downloadInfoMap.put(key, task);
                    } else if (task.isRunning()) {
                        return;
                    }
                    task.resetUiState();
                    executor.execute(task);
                }
                // 立即更新状态
                notifyDownloadState2(task.getDownloadInfo());
                if (doneListener != null) {
                    doneListener.onDownloadDone();
                }
            }
        });
    }

    /**
     * 停止一本书的下载
     */
    public void stopDownload(String bookId) {
        // The task is removed before it is cancelled, so a later startDownload for this book
        // creates a new task instead of reusing the cancelled one. notifyLock spares waiters the
        // full one-second timeout.
        String key = buildKey(mUserId, bookId);
        if (DEBUG) {
            LogUtils.error("BookDownloadApi", "stop userId_bookId= " + key);
        }
        BookDownloadTask task = null;
        synchronized (downloadInfoMap) {
            if (downloadInfoMap.containsKey(key)) {
                task = downloadInfoMap.get(key);
                downloadInfoMap.remove(key);
            } else if (DEBUG) {
                LogUtils.error("BookDownloadApi", "stop error, have not download Info: bookId= " + bookId);
            }
        }

        if (task != null) {
            task.cancel();
            notifyLock();
        }
    }

    /**
     * 停止所有下载，当前用户
     */
    public void stopAll() {
        stopUserDownloads(mUserId);
    }

    /**
     * 停止指定用户的所有下载
     */
    public void stopUserDownloads(String userId) {
        // The values are copied first because the loop removes entries from this map. Each key is
        // built from the task's own user id, since mUserId may already hold the new user.
        synchronized (downloadInfoMap) {
            Collection<BookDownloadTask> collection = downloadInfoMap.values();
            List<BookDownloadTask> list = new ArrayList<BookDownloadTask>(collection.size());
            list.addAll(collection);
            for (BookDownloadTask task : list) {
                if (TextUtils.equals(userId, task.getUserId())) {
                    downloadInfoMap.remove(buildKey(task.getUserId(), task.getBookId()));
                    task.cancel();
                    // notifyLock takes mLock while downloadInfoMap is held, so code must never
                    // take downloadInfoMap while holding mLock.
                    notifyLock();
                }
            }
        }
    }

    public void delete(List<String> bookIds) {
        // bookIds must not be null, because the loop dereferences it before deleteDownloadInfos'
        // own check. Database rows for all listed books are removed afterwards in one call,
        // including books that had no live task.
        for (String bookId : bookIds) {
            String key = buildKey(mUserId, bookId);
            if (DEBUG) {
                LogUtils.error("BookDownloadApi", "delete userId_bookId= " + key);
            }
            BookDownloadTask task = null;
            synchronized (downloadInfoMap) {
                if (downloadInfoMap.containsKey(key)) {
                    task = downloadInfoMap.get(key);
                    downloadInfoMap.remove(key);
                } else if (DEBUG) {
                    LogUtils.error("BookDownloadApi", "delete error, have not download Info: bookId= " + bookId);
                }
            }

            if (task != null) {
                task.delete();
                notifyLock();
            }
        }

        BookDownloadDbControl.getInstance().deleteDownloadInfos(mUserId, bookIds);
    }

    /**
     * 查询某本书的下载状态，未下载返回null，异常数据也返回null
     */
    public BookDownloadStateInfo getDownloadInfo(String bookId) {
        String key = buildKey(mUserId, bookId);
        BookDownloadStateInfo downloadStateInfo = null;
        // Example: when a live task exists, its info is used. Otherwise the stored row is loaded
        // and a stale downloading state is turned into paused. A downloaded entry whose file is
        // gone makes the method return null.
        if (!downloadInfoMap.isEmpty() && downloadInfoMap.containsKey(key)) {
            downloadStateInfo = downloadInfoMap.get(key).getDownloadInfo();
        }
        if (downloadStateInfo == null) {// 下载缓存中没有，从历史记录中拿
            downloadStateInfo = BookDownloadDbControl.getInstance().queryDownloadInfo(mUserId, bookId);
            resetStaleDownloading(downloadStateInfo);
        }
        // isDownloadFileAvailable returns true for null, so a missing record also comes out as
        // null here.
        return isDownloadFileAvailable(downloadStateInfo) ? downloadStateInfo : null;
    }

    /**
     * 查询所有下载状态信息
     */
    public List<BookDownloadStateInfo> getDownloadInfos() {
        // Reads only the database, so each info returned is a new object built from a row, not the
        // one a live task holds.
        List<BookDownloadStateInfo> infos = BookDownloadDbControl.getInstance()
                .queryDownloadInfosByUser(mUserId);
        List<BookDownloadStateInfo> availableInfos = new ArrayList<>();
        if (infos == null || infos.isEmpty()) {
            return availableInfos;
        } else {
            for (BookDownloadStateInfo info : infos) {
                resetStaleDownloading(info);
                if (isDownloadFileAvailable(info)) {
                    availableInfos.add(info);
                }
            }
            return availableInfos;
        }
    }

    // 库中正在下载状态，但实际未下载计算为异常状态
    private void resetStaleDownloading(BookDownloadStateInfo downloadStateInfo) {
        if (downloadStateInfo == null) {
            return;
        }
        // A row marked 103 whose live state is DOWNLOADING is set to DOWNLOAD_PAUSED on the
        // returned object only; the stored row is not rewritten.
        if (downloadStateInfo.getLocalState() == 103
                && downloadStateInfo.getDownState() == DownloadState.State.DOWNLOADING) {
            if (DEBUG) {
                LogUtils.error("BookDownloadApi",
                        "checkDownloadFile error state: enter downloading file progress, but not download");
            }
            downloadStateInfo.setDownState(DownloadState.State.DOWNLOAD_PAUSED);
        }
    }

    private boolean isDownloadFileAvailable(BookDownloadStateInfo downloadStateInfo) {
        if (downloadStateInfo == null) {
            return true;
        }
        // Only DOWNLOADED entries are checked on disk, and any other state passes without a file.
        // DOWNLOADED entries need a non-null file path, because new File(null) throws
        // NullPointerException.
        return downloadStateInfo.getDownState() != DownloadState.State.DOWNLOADED
                || new File(downloadStateInfo.getFilePath()).exists();
    }

    /**
     * 是否有正在进行的下载
     */
    public boolean hasRunningDownload() {
        // Only live tasks are checked and stored rows never count, so after a restart this is
        // false until a task is started.
        for (BookDownloadTask task : downloadInfoMap.values()) {
            BookDownloadStateInfo info = task.getDownloadInfo();
            if (info.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public void showExitConfirm(final View.OnClickListener confirmListener) {
        // The dialog is built on whatever activity is current. Confirming stops every download of
        // the current user, then calls confirmListener with a null view.
        final Activity activity = MelneTroApplication.getInstance().getCurrentActivity();
        new AlertDialog.DialogBuilder(activity)
                .setMessage(R.string.download_tip_exit)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAll();
                        if (confirmListener != null) {
                            confirmListener.onClick(null);
                        }
                    }
                })
                .setTitleVisible(false)
                .show();
    }

    public static synchronized void release() {
        if (instance != null) {
            // Clears listeners, drops the account listener and turns the mobile-network prompt
            // back on. Tasks in downloadInfoMap are not cancelled by this call.
            instance.clear();
        }
        instance = null;
    }

    public void notifyDownloadState2(final BookDownloadStateInfo stateInfo) {
        // 下载状态回调，已经切换用户，此时不应该回调
        if (!TextUtils.equals(mUserId, stateInfo.getUserId())) {
            if (DEBUG) {
                LogUtils.error("BookDownloadApi",
                        "notifyDownloadState() not current user: mUserId= " + mUserId + ", downloadUserId= "
                        + stateInfo.getUserId());
            }
            return;
        }
        // For each update, handleDownloadState runs before the listeners, all on the UI thread.
        MelneTroApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleDownloadState(stateInfo);
                for (BookDownloadStateListener listener : listeners) {
                    listener.onStateChanged(stateInfo.getBookId(), stateInfo);
                }
            }
        });
    }

    private void onUserChanged(String oldId, String newId) {
        // mUserId is refreshed before the early return, so it changes even when there was no
        // previous account or the id is the same.
        mUserId = AccountHelper.getUserId();
        if (TextUtils.isEmpty(oldId) || TextUtils.equals(oldId, newId)) {
            return;
        }
        // 改变账号，停掉旧账号下载
        stopUserDownloads(oldId);
    }

    /**
     * 处理下载状态：下载错误且无网络时提示错误，暂停时提示超时或错误，下载完成时提示完成
     */
    private void handleDownloadState(BookDownloadStateInfo downloadStateInfo) {
        // Example: uiState 5 with downloadSeq 1004 shows the overtime toast, 5 with any other seq
        // shows the error toast, and 4 shows the error toast only while offline. Every other state
        // shows nothing.
        int uiState = downloadStateInfo.getUIState();
        if (uiState == 4) {// 下载错误
            if (!NetworkUtils.isNetworkConnected()) {// 无网络
                showErrorTip(downloadStateInfo.getBookName());
            }
        } else if (uiState == 5) {
            if (downloadStateInfo.getDownloadSeq() == 1004L) {
                showOvertimeTip();
            } else {
                showErrorTip(downloadStateInfo.getBookName());
            }
        } else if (uiState == 6) {// 下载完成
            showFinishTip(downloadStateInfo.getBookName());
        }
    }

    private void showErrorTip(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastHelper.showText(MelneTroApplication.getAppContext().getString(R.string.download_tip_error));
        } else {
            ToastHelper.showText(MelneTroApplication.getAppContext().getString(R.string.download_tip_book_error, name));
        }
    }

    private void showFinishTip(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastHelper.showText(MelneTroApplication.getAppContext().getString(R.string.download_tip_finish));
        } else {
            ToastHelper.showText(MelneTroApplication.getAppContext().getString(R.string.download_tip_book_finish, name));
        }
    }

    private void showOvertimeTip() {
        ToastHelper.showText(MelneTroApplication.getAppContext()
                .getString(R.string.download_tip_book_overtime));
    }

    private void initDatabase() {
        // resetPendingStates runs on the pool, so the constructor does not wait on database I/O.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BookDownloadDbControl.getInstance().resetPendingStates();
            }
        });
    }

    private void clear() {
        listeners.clear();
        AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);
        DownloadHelper.reset();
    }

    public void awaitLock() {
        try {
            synchronized (mLock) {
                if (DEBUG) {
                    LogUtils.error("BookDownloadApi", "   waitLock...." + Thread.currentThread().getId());
                }
                // Returns after any notifyLock call, or after a second: a notify sent before this
                // wait starts (another book's wake-up can let one slip by) is not remembered, so
                // the waiting loop re-checks its state then. An interrupt is printed and the
                // method returns.
                mLock.wait(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyLock() {
        try {
            synchronized (mLock) {
                if (DEBUG) {
                    LogUtils.error("BookDownloadApi", "   notifyLock..." + Thread.currentThread().getId());
                }
                // notifyAll wakes every waiter on mLock, not only the one for the affected book.
                mLock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拼接key，形如："userId_bookId"
    private String buildKey(String userId, String bookId) {
        // A null userId becomes the text "null"; for example, null and b1 give "null_b1".
        return userId + "_" + bookId;
    }
}
