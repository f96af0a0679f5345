/*
 * Process-wide holder of the latest update check result, deciding when to prompt or download.
 * checkUpdate runs UpdateCheckTask, which stores an UpdateInfo through setUpdateInfo; tryInstall
 * then shows the dialog for a newer, non-ignored version, and downloadUpdateInBackground fetches
 * the APK silently on Wi-Fi. The announced version is also saved to preferences, so hasNewVersion
 * still works after release() or a restart empties the in-memory info.
 */
package com.bravadex.tmreader.business.update;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.business.main.action.ActionDispatcher;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadState;

import java.io.File;

/**
 * 应用新版本发现与安装管理器。
 */
public final class UpdateManager {

    private static UpdateManager instance;

    /**
     * 应用更新信息
     */
    private UpdateInfo updateInfo;
    private boolean started;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Drops the singleton; the next getInstance builds one with no update info and started false,
     * while the persisted version remains.
     */
    public static synchronized void release() {
        instance = null;
    }

    private UpdateManager() {

    }

    void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        PreferenceUtils.setString("prefs_key_update_version",
                updateInfo != null ? updateInfo.version : "");
    }

    public boolean hasNewVersion() {
        // Example: with no in-memory version but "3.0" saved earlier, the saved value is used;
        // whether it is newer than the installed app is decided by AppUtils.
        String newVersion = updateInfo != null ? updateInfo.version : "";
        if (TextUtils.isEmpty(newVersion)) {
            newVersion = PreferenceUtils.getString("prefs_key_update_version", "");
        }
        return AppUtils.isNewerVersion(newVersion);
    }

    /**
     * Returns true only when the dialog was shown. The ignore filter applies only to silent
     * checks, so a manual check still offers an ignored version; started stays true afterwards.
     */
    public boolean tryInstall(Context context, boolean silentMode) {
        if (updateInfo != null && updateInfo.isValid()) {
            // 静默情况下过滤已被用户忽略的版本
            if (silentMode && isIgnoredVersion(updateInfo.version)) {
                return false;
            }
            // 安装更新包
            if (hasNewVersion()) {
                UpdateDialog.showUpdateDialog(context, updateInfo, silentMode);
                started = true;
                return true;
            }
        }
        return false;
    }

    public void downloadUpdateInBackground() {

        // Guards run from cheapest to costliest, so an existing file is hashed only when every
        // earlier condition passes; any failing guard returns without downloading.
        if (!NetworkUtils.isWifiNetwork()) {
            return;
        }

        if (updateInfo == null || !updateInfo.isValid()) {
            return;
        }

        // 如果发现已经开始下载apk文件，进行判断
        if (ApkDownloader.isDownloading()) {
            return;
        }

        // 过滤已被用户忽略的版本
        if (isIgnoredVersion(updateInfo.version)) {
            return;
        }

        // 没有新版本也返回
        if (!hasNewVersion()) {
            return;
        }

        String version = updateInfo.version;
        String url = updateInfo.url;

        // 如果安装包已存在并有效
        File apkZip = ApkDownloader.getApkFile();
        // A verified file already on disk is left for a later install, so no second download
        // starts.
        if (apkZip != null && apkZip.exists() && ApkDownloader.verifyMd5(apkZip, version)) {
            return;
        }

        ApkDownloader.startDownload(version, url, true);
    }


    /**
     * Cancels only an actively running silent download; manual downloads and paused ones are kept.
     */
    public void clearSilentDownload() {

        String uriStr = PreferenceUtils.getString("apk_uri", "");
        if (!TextUtils.isEmpty(uriStr)) {
            Uri uri = Uri.parse(uriStr);
            DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
            if (state != null && state.isDownloading()) {
                if (ApkDownloader.isSilentMode()) {
                    DownloadManager.getInstance().removeDownload(uri);
                }
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The callback runs as the dispatcher's post task after UpdateCheckTask; a null callback is
     * allowed.
     */
    public void checkUpdate(final UpdateCallback callback) {
        ActionDispatcher actionDispacher = new ActionDispatcher();
        actionDispacher.addAction(new UpdateCheckTask());
        actionDispacher.setPostTask(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        actionDispacher.start();
    }

    /**
     * Nothing is ignored until a version has been stored under the ignore key.
     */
    private boolean isIgnoredVersion(String version) {
        String ignoredVersion = PreferenceUtils.getString("prefs_key_ignore_update_version", "");
        return !TextUtils.isEmpty(ignoredVersion) && TextUtils.equals(version, ignoredVersion);
    }

    public interface UpdateCallback {

        void onComplete();
    }
}
