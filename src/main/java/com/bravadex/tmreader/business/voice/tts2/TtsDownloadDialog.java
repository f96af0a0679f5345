/*
 * Bottom dialog that shows TTS data download progress and lets one tap on the progress bar act on
 * the current state code. bindPresenter() or setPresenter() must be called before init(), because
 * init() immediately draws the presenter's state; init() builds the dialog only once, and show(),
 * setTheme() and state updates all need it built. A tap starts, pauses, resumes or retries
 * unpacking, then redraws from the presenter. onDownloadStateChanged picks the drawable and hint
 * for each code and closes the dialog once the data is installed.
 */
package com.bravadex.tmreader.business.voice.tts2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.AppForegroundState;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.main.R;

public class TtsDownloadDialog implements TtsDownloadContract.DownloadView {

    private Context mContext;
    private ProgressBar mProgressBar;
    /**
     * Created once by init() and null before it; show() and the branches that test isShowing()
     * rely on it.
     */
    private AlertDialog dialog;
    private TextView hintView;
    private TextView line1View;
    private TextView line2View;
    private View contentView;
    private TtsDownloadContract.DownloadPresenter presenter;
    private DismissListener dismissListener;

    public TtsDownloadDialog(Context context) {
        this.mContext = context;
    }

    public void init() {
        // Repeated calls keep the first dialog and its views.
        if (dialog != null) {
            return;
        }

        AlertDialog.DialogBuilder dialogBuilder = new AlertDialog.DialogBuilder(mContext);
        dialogBuilder.setGravity(Gravity.BOTTOM);
        dialog = dialogBuilder.create();

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.tts_download_page, null, false);
        dialog.setContentView(rootView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_download);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        line1View = (TextView) rootView.findViewById(R.id.tv_line1);
        line2View = (TextView) rootView.findViewById(R.id.tv_line2);
        contentView = rootView.findViewById(R.id.cl_tts_download);

        bindClickListener();
    }

    private void bindClickListener() {
        // Draws the current code first so the bar matches the manager before any tap.
        onDownloadStateChanged(presenter.getState(), presenter.getProgress());
        mProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = presenter.getState();
                // Codes 0 and 4 both start from scratch and need a network connection, as does
                // resuming code 2; taps in code 3 or 5 do nothing.
                if (state == 0 || state == 4) {
                    if (NetworkUtils.isNetworkConnected()) {
                        presenter.startDownload();
                    } else {
                        ToastHelper.show(R.string.no_network);
                    }
                } else if (state == 1) {
                    presenter.pauseDownload();
                } else if (state == 2) {
                    if (NetworkUtils.isNetworkConnected()) {
                        presenter.resumeDownload();
                    } else {
                        ToastHelper.show(R.string.no_network);
                    }
                } else if (state == 6) {
                    // After a failed unpack the tap reruns unpacking on the archive already
                    // downloaded.
                    presenter.unzipData();
                }
                // Redraws at once from the manager's current values, since callbacks may arrive
                // later; after unzipData this shows code 3.
                onDownloadStateChanged(presenter.getState(), presenter.getProgress());
            }
        });
    }

    @Override
    public void onDownloadStateChanged(int state, int progress) {
        // Night mode is read on each update so drawables follow the reader setting; each branch
        // swaps the progress drawable and hint text for one code.
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();
        if (state == 0) {
            mProgressBar.setProgressDrawable(isNightMode ?
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_start_night) :
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_start));
            hintView.setText(mContext.getText(R.string.tts_download_start));
        } else if (state == 1) {
            mProgressBar.setProgress(progress);
            mProgressBar.setProgressDrawable(isNightMode ?
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_night) :
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
            hintView.setText(mContext.getText(R.string.tts_download_pause));
        } else if (state == 2) {
            mProgressBar.setProgress(progress);
            mProgressBar.setProgressDrawable(isNightMode ?
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_night) :
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
            hintView.setText(mContext.getText(R.string.tts_download_resume));
        } else if (state == 3) {
            // Installing shows a full bar because the archive is already downloaded.
            mProgressBar.setProgress(100);
            mProgressBar.setProgressDrawable(isNightMode ?
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_night) :
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
            hintView.setText(mContext.getText(R.string.tts_installing));
        } else if (state == 4) {
            // Failure empties the bar and reuses the start prompt, since a tap in code 4 starts
            // again; the toast appears only while the app is in the foreground and the dialog is
            // visible.
            mProgressBar.setProgress(0);
            mProgressBar.setProgressDrawable(isNightMode ?
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_start_night) :
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_start));
            hintView.setText(mContext.getText(R.string.tts_download_start));
            if (AppForegroundState.isForeground && dialog.isShowing()) {
                ToastHelper.show(R.string.tts_pls_try_download_manually);
            }
        } else if (state == 6) {
            // Unpack failure also keeps a full bar because the archive is still on disk.
            mProgressBar.setProgress(100);
            mProgressBar.setProgressDrawable(isNightMode ?
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar_night) :
                    ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
            hintView.setText(mContext.getText(R.string.tts_install_manually));
            if (AppForegroundState.isForeground && dialog.isShowing()) {
                ToastHelper.show(R.string.tts_pls_try_install_manually);
            }
        } else if (state == 5) {
            // Once installed the dialog closes itself and calls the dismiss listener, but only if
            // it was showing, so a hidden dialog fires no callback.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public void bindPresenter(TtsDownloadContract.DownloadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(TtsDownloadContract.DownloadPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void setTheme(int theme) {
        // A true result from ThemeUtils.isLightTheme selects the night and dark colour resources
        // here, and false selects the day ones.
        if (ThemeUtils.isLightTheme(theme)) {
            line1View.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_night));
            line2View.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_night));
            contentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_menu_bg_dark));
            // Codes 0 and 4 use the start drawable, matching onDownloadStateChanged; every other
            // code uses the progress drawable.
            if (presenter.getState() == 0
                    || presenter.getState() == 4) {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_bar_start_night));
                hintView.setTextColor(ContextCompat.getColor(mContext, R.color.reader_page_btn_textcolor_dark));
            } else {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_bar_night));
                hintView.setTextColor(ContextCompat.getColor(mContext, R.color.common_yellow_light_night));
            }
        } else {
            line1View.setTextColor(ContextCompat.getColor(mContext, R.color.day_dialog_action_text_black));
            line2View.setTextColor(ContextCompat.getColor(mContext, R.color.day_dialog_action_text_black));
            contentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_white));
            if (presenter.getState() == 0
                    || presenter.getState() == 4) {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_bar_start));
                hintView.setTextColor(ContextCompat.getColor(mContext, R.color.common_white));
            } else {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
                hintView.setTextColor(ContextCompat.getColor(mContext, R.color.common_white));
            }
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Lets the owner drop its callback so a later install completion calls nothing.
     */
    public void clearDismissListener() {
        this.dismissListener = null;
    }
}
