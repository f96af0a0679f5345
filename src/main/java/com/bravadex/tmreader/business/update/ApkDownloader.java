/*
 * Downloads an update APK through the app's DownloadManager and installs it. Preferences hold the
 * shared record of the pending download: apk_uri, apk_ver and apk_down_mode are written when a
 * download is enqueued and removed by clearDownloadState once it completes, while the finished
 * file's MD5 stays under a per-version key. startDownload either resumes the recorded download,
 * installs an already verified file, or enqueues a new one whose completion listener broadcasts to
 * DownloadInstallReceiver.
 */
package com.bravadex.tmreader.business.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.security.DigestUtils;
import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.downloads.api.DownloadListener;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadRequest;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.reader.executor.SingleThreadExecutor;
import com.bravadex.tmreader.util.AppPaths;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class ApkDownloader {

    private static ExecutorService executor;

    /**
     * 下载更新包
     */
    public static void startDownload(String version, final String url, boolean silentDownload) {

        final String uriStr = PreferenceUtils.getString("apk_uri", "");

        if (TextUtils.equals(PreferenceUtils.getString("apk_ver", ""), version) &&
                !TextUtils.isEmpty(uriStr)) {
            Uri uri = Uri.parse(uriStr);
            DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
            // A completed or unknown download is not resumed here. The recorded one is resumed
            // when the new request is silent or the recorded one was manual. A manual request over
            // a silent download removes it, so it is enqueued again with a notification. Example:
            // a silent download of the same version is paused and the user taps update;
            // silentDownload is false and isSilentMode() is true, so the old entry is removed.
            if (state != null && !state.isCompleted()) {
                // 如果需要手动下载，且已经静默开始，则启动手动下载
                if (silentDownload || !isSilentMode()) {
                    if (!state.isDownloading()) {
                        DownloadManager.getInstance().resumeDownload(uri);
                    }
                    return;
                }
                DownloadManager.getInstance().removeDownload(uri);
            }
        }

        File dir = AppPaths.getDownloadDir();
        String savePath = dir != null ? dir.getAbsolutePath() : null;
        // Both path and name stay null when there is no download directory, which makes the check
        // below return without downloading.
        String saveName = savePath != null ? "melnetro.apk" : null;
        // 已经下载到本地，不再启动下载，检查md5直接给安装权限
        if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(saveName)) {
            // A file left by an earlier download is installed when its MD5 matches the one stored
            // for this version; otherwise installIfValid moves it aside and the new download
            // writes the same name.
            if (installIfValid(savePath, saveName, version)) {
                return;
            }
        } else {
            // 没有可用的保存路径
            return;
        }


        String receiverClassName = DownloadInstallReceiver.class.getCanonicalName();

        // 启动下载
        Uri uri = startDownload(url, savePath, saveName, receiverClassName, !silentDownload);
        if (uri != null) {
            PreferenceUtils.setString("apk_uri", uri.toString());
            PreferenceUtils.setString("apk_ver", version);

            // 保存静默下载的状态，为true则是静默下载，false则是手动下载
            PreferenceUtils.setString("apk_down_mode",
                    silentDownload ? "download_silence" : "download_by_hand");
        }
    }

    /**
     * Enqueues the download; once it completes, receiverClassName gets a broadcast with its Uri.
     */
    private static Uri startDownload(String url, String savePath, String saveName,
                                     final String receiverClassName, boolean visible) {
        final Uri uri = DownloadManager.getInstance().enqueue(new DownloadRequest(DownloadRequest.parseUrl(url))
                .setDestination(savePath, saveName).setShowNotification(visible));
        DownloadManager.getInstance().subscribe(uri, new DownloadListener() {
            @Override
            public void onDownloadStateChanged(DownloadState state) {
                if (state.isCompleted()) {
                    // The listener removes itself on completion, so it sends the broadcast for
                    // this Uri once. The explicit class name targets the receiver directly, with
                    // the download Uri as intent data.
                    DownloadManager.getInstance().unsubscribe(uri, this);
                    Context context = MelneTroApplication.getAppContext();
                    context.sendBroadcast(new Intent().setClassName(context, receiverClassName).setData(uri));
                }
            }
        });
        return uri;
    }

    /**
     * 当前是否正在下载
     */
    public static boolean isDownloading() {
        // True only while the recorded download reports active downloading; paused, finished,
        // unknown or unrecorded downloads give false.
        boolean result = false;
        final String uriStr = PreferenceUtils.getString("apk_uri", "");

        if (!TextUtils.isEmpty(uriStr)) {
            Uri uri = Uri.parse(uriStr);
            DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
            if (state != null && state.isDownloading()) {
                result = true;
            }
        }
        return result;
    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = SingleThreadExecutor.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Returns true only after handing a verified file to the installer. A file that fails the
     * check is renamed to its name plus "old" and deleted on the executor, so the original name is
     * free at once even though deletion runs later; if the rename fails the file stays where it
     * is.
     */
    private static boolean installIfValid(String savePath, String saveName, String version) {
        File file = new File(savePath, saveName);
        if (file.exists()) {
            if (verifyMd5(file, version)) {
                AppUtils.installApk(MelneTroApplication.getAppContext(), file.getPath());
                return true;
            } else {
                final File oldFile = new File(savePath, saveName + "old");
                if (file.renameTo(oldFile)) {
                    getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            FileIoUtils.deleteFile(oldFile);
                        }
                    });
                }
            }
        }
        return false;
    }

    /**
     * 文件下载完成时，补充存储数据
     */
    public static void clearDownloadState(String path) {
        // Must run before apk_ver is removed below, because the MD5 key is built from that
        // version: for version "2.3" the digest goes under "apk_md5_2.3". Removing the three keys
        // afterwards tells startDownload and isDownloading that nothing is pending.
        String version = PreferenceUtils
                .getString("apk_ver", "");

        if (!TextUtils.isEmpty(version)) {
            // 开始计算md5码
            File file = new File(path);

            // 最终结果
            String resultCode = DigestUtils.md5File(file, false);

            // 存储md5码
            PreferenceUtils.setString(getMd5Key(version), resultCode);
        }

        // 清空状态数据
        PreferenceUtils.remove("apk_uri");
        PreferenceUtils.remove("apk_ver");
        PreferenceUtils.remove("apk_down_mode");
    }

    /**
     * 判断文件是否有效
     */
    public static boolean verifyMd5(File file, String version) {
        // Compares a freshly computed MD5 with the one clearDownloadState saved for this version;
        // a null or missing file gives false without hashing.
        if (file == null || !file.exists()) {
            return false;
        }

        // 文件的md5码
        String md5 = DigestUtils.md5File(file, false);

        // 获取之前存档的md5
        String defaultValue = "";
        String originalMd5 = PreferenceUtils.getString(getMd5Key(version), defaultValue);
        if (TextUtils.equals(originalMd5, md5)) {
            return true;
        }


        return false;
    }

    public static File getApkFile() {
        File dir = AppPaths.getDownloadDir();
        String savePath = dir != null ? dir.getAbsolutePath() : null;
        String saveName = savePath != null ? "melnetro.apk" : null;
        if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(saveName)) {
            return new File(savePath, saveName);
        }
        return null;
    }

    public static String getMd5Key(String version) {
        return "apk_md5_" + version;
    }

    /**
     * True only while a silent download is recorded; once clearDownloadState removes the mode key
     * this returns false.
     */
    public static boolean isSilentMode() {
        return TextUtils.equals("download_silence", PreferenceUtils.getString("apk_down_mode", ""));
    }
}
