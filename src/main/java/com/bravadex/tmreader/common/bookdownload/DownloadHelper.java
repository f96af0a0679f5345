/*
 * Decides whether a book download may start now, only after a confirmation dialog, or not at all;
 * checkAndDownload runs the given Runnable only in the allowed cases. askBeforeNetDownload is
 * shared static state: confirming the mobile-network dialog turns the prompt off until reset turns
 * it back on. getDownloadButtonText maps a UI state to a button label, and verifyFileSign compares
 * the stored signature against a SHA-1 computed from the file on disk.
 */
package com.bravadex.tmreader.common.bookdownload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravadex.android.security.Sha1Utils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.AppConfig;
import com.melnetro.android.common.security.SignChecker;
import com.melnetro.android.main.R;

import java.io.File;

public class DownloadHelper {
    // 非wifi下载前是否需要弹窗确认
    private static boolean askBeforeNetDownload = true;

    public static boolean shouldConfirmNetDownload() {
        // A prompt is needed only when the network type is not WiFi and the user has not yet
        // confirmed; an unknown type counts as not WiFi.
        return !TextUtils.equals(NetworkUtils.getNetworkType(MelneTroApplication.getAppContext()), NetworkUtils.NETWORK_TYPE_WIFI)
                && askBeforeNetDownload;
    }

    public static void checkAndDownload(String bookId, final Runnable run) {
        Activity activity = MelneTroApplication.getInstance().getCurrentActivity();
        // Dialogs need a live activity. With none, the storage and network prompts are skipped and
        // run executes directly whenever the device is online.
        final boolean active = activity != null && !activity.isFinishing();

        // When tryAddBookMark returns true, the method stops here before any network check, and
        // run is never called.
        if (BookMarkManager.getInstance().tryAddBookMark(bookId, 1)) {
            return;
        }

        // 是否有网络
        if (!NetworkUtils.isNetworkConnected()) {
            // When offline, only a toast is shown and run is not called.
            ToastHelper.show(R.string.no_network);
        } else if (active && !hasEnoughStorage()) {// 存储空间不足
            new AlertDialog.DialogBuilder(activity).setTitleVisible(false)
                    .setMessage(R.string.storage_full)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (active && shouldConfirmNetDownload()) {// 非wifi一次弹窗
            new AlertDialog.DialogBuilder(activity).setTitleVisible(false)
                    .setMessage(R.string.download_tip_net)
                    .setPositiveButton(R.string.download_tip_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is cleared before run, so a second request started
                                    // from run does not prompt again.
                                    askBeforeNetDownload = false;
                                    if (run != null) {
                                        run.run();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else if (run != null) {
            run.run();
        }
    }

    private static boolean hasEnoughStorage() {
        boolean result = false;
        try {
            // Any exception from the storage check counts as not enough space, which leads
            // checkAndDownload to show the storage-full dialog.
            result = CommonUtils
                    .hasEnoughStorage(104857600L);
        } catch (Exception e) {

        }
        return result;
    }

    public static void reset() {
        askBeforeNetDownload = true;
    }

    /**
     * 获取给定下载状态信息对应的按钮文字
     */
    public static String getDownloadButtonText(Context context,
                                               BookDownloadStateInfo downloadStateInfo) {
        // Null inputs give an empty label, not the default download text.
        if (context == null || downloadStateInfo == null) {
            return "";
        }
        // 初始化下载按钮状态
        String btnText = context.getString(R.string.download);
        int uiState = downloadStateInfo.getUIState();
        // States 1 and 2 share the waiting label, and 4 and 5 share the continue label. An unknown
        // state is logged and keeps the default download label.
        switch (uiState) {
            case 0:
                btnText = context.getString(R.string.download);
                break;

            case 1:
                btnText = context.getString(R.string.downloading_waiting);
                break;

            case 2:
                btnText = context.getString(R.string.downloading_waiting);
                break;

            case 3:
                // Only state 3 puts the progress text into the label.
                String progressText = downloadStateInfo.getProgressText();
                btnText = context.getString(R.string.downloading, progressText);
                break;

            case 4:
                btnText = context.getString(R.string.download_continue);
                break;

            case 5:
                btnText = context.getString(R.string.download_continue);
                break;

            case 6:
                btnText = context.getString(R.string.downloaded);
                break;

            default:
                LogUtils.error("DownloadHelper",
                        "fillDownloadButtonState() error UI state:" + uiState);
                break;
        }
        return btnText;
    }

    /**
     * 下载完成时，验证文件合法性
     */
    public static boolean verifyFileSign(BookDownloadStateInfo downloadStateInfo) {
        if (downloadStateInfo == null) {
            return false;
        }
        String fileSign = downloadStateInfo.getFileSign();
        if (TextUtils.isEmpty(fileSign)) {
            // A missing or empty stored signature skips hashing and accepts the file.
            return true;
        }
        long mills = 0;
        if (AppConfig.DEBUG) {
            mills = System.currentTimeMillis();
        }
        // Hashes the whole file at the stored path on the calling thread; debug builds log how
        // long it took.
        String localFileSign = Sha1Utils.sha1File(new File(downloadStateInfo.getFilePath()));
        if (AppConfig.DEBUG) {
            LogUtils.error("DownloadHelper",
                    "download finish check file sign: fileSign= " + fileSign + ",localFileSign= " + localFileSign
                            + ", useTime= " + (System.currentTimeMillis() - mills));
        }
        return SignChecker.isSameSign(fileSign, localFileSign);
    }
}
