/*
 * Shows the update prompt with the release description and, on confirmation, starts a manual
 * (visible) APK download through ApkDownloader. While the dialog shows, PopupManager is
 * suppressed, and on dismissal it is told the activity changed, so the passed Context must be an
 * Activity or the dismiss cast fails. Downloads over mobile data pass through an extra
 * confirmation in confirmMobileDownload.
 */
package com.bravadex.tmreader.business.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.ui.common.MaxHeightRelativeLayout;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.tmreader.common.popup.PopupManager;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.main.R;

public class UpdateDialog {

    public static void showUpdateDialog(final Context context, UpdateInfo updateInfo, boolean silentMode) {
        final String desc = updateInfo.desc;
        final String url = updateInfo.url;
        final String version = updateInfo.version;

        final View contentView = LayoutInflater.from(context).inflate(R.layout.view_update_dialog, null, false);

        final AlertDialog dialog = new AlertDialog.DialogBuilder(context)
                .setTitleVisible(false)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        PopupManager.getInstance().suppress(1);
                    }
                })
                .setContentView(contentView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PopupManager.getInstance().onActivityChanged((Activity) context, 1);
                    }
                })
                .create();

        TextView descView = (TextView) contentView.findViewById(R.id.message);
        TextView okBtn = (TextView) contentView.findViewById(R.id.btn_confirm);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.btn_cancel);
        MaxHeightRelativeLayout contentContainer = (MaxHeightRelativeLayout) contentView.findViewById(R.id.message_container);

        // 140 dp converted to pixels caps the height of the description area, so long release
        // notes do not grow the dialog.
        int height = CommonUtils.dip2px(context, 140.0F);

        contentContainer.setMaxHeight(height);
        descView.setText(desc);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the dialog stays open after the toast so the user can retry;
                // it is dismissed only once a download can be attempted.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.show(R.string.no_network);
                    return;
                }
                ViewUtils.dismissDialog(dialog);
                // The download starts either at once or after the mobile-data prompt. False marks
                // it as manual, so ApkDownloader shows a notification and the receiver installs it
                // on completion.
                confirmMobileDownload(context, new Runnable() {
                    @Override
                    public void run() {
                        ApkDownloader.startDownload(version, url, false);
                    }
                });
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.dismissDialog(dialog);
            }
        });

        dialog.show();
    }

    /**
     * Runs onConfirm immediately unless on a mobile network, where it waits for the positive
     * button; cancelling that prompt drops the download without any callback.
     */
    static void confirmMobileDownload(Context context, final Runnable onConfirm) {
        if (NetworkUtils.isMobileNetwork()) {
            //移动网络给于用户提示
            new AlertDialog.DialogBuilder(context).setTitle(R.string.app_update_title)
                    .setMessage(R.string.download_tip_net)
                    .setPositiveButton(R.string.download_tip_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirm.run();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else {
            onConfirm.run();
        }
    }
}
