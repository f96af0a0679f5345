/*
 * Presents a book download panel whose text and button follow states reported by a
 * DownloadContract presenter. setISettingView must be called first: it stores the settings view,
 * takes its presenter and attaches this view as the callback that the presenter drives through
 * showState, showText, showComplete, onError and showDeleteResult. Becoming visible redraws the
 * panel from the presenter's current state. After a completed download or a delete, the panel asks
 * the settings view to hide it 500 ms later, and hiding the panel first cancels that pending
 * request.
 */
package com.bravadex.android.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.reader.style.ThemeStyle;

public class DownloadView extends FrameLayout implements DownloadContract.IDownloadCallback {
    private TextView titleText;
    private TextView downloadButton;
    private ImageView deleteResult;
    private ISettingView mSettingView;
    private DownloadContract.IDownloadPresenter mDownloadPresenter;

    /**
     * Shared click handler; it is removed while progress text shows, so taps are ignored, and
     * restored by showState and onError.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == downloadButton) {
                if (null != mDownloadPresenter) {
                    mDownloadPresenter.onDownloadClick();
                }
            }
        }
    };
    /**
     * Uses mSettingView without a null check, so it relies on setISettingView having run before it
     * is posted.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            mSettingView.onDownloadHidden();
        }
    };

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.reader_download, this);
        initView();
    }

    private void initView() {

        titleText = (TextView) findViewById(R.id.title);
        downloadButton = (TextView) findViewById(R.id.download_button);
        deleteResult = (ImageView) findViewById(R.id.delete_result);
    }

    /**
     * Attaching is skipped when the settings view has no presenter, leaving the panel static.
     */
    public void setISettingView(ISettingView settingView) {
        mSettingView = settingView;
        mDownloadPresenter = settingView.getDownloadPresenter();
        if (mDownloadPresenter != null) {
            mDownloadPresenter.attach(this);
        }
    }

    public void applyTheme(ThemeStyle style, boolean isNightMode) {
        setBackgroundResource(style.getBackgroundRes());
        titleText.setTextColor(ContextCompat.getColor(getContext(),
                isNightMode ? R.color.reader_textcolor_n_night : android.R.color.black));
        downloadButton.setBackgroundResource(style.getDownloadButtonBg());
        downloadButton.setTextColor(ContextCompat.getColor(getContext(), style
                .getDownloadButtonTextColor()));
        deleteResult.setImageResource(style.getDeleteIconRes());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the panel re-syncs it with the presenter's state; any other visibility cancels a
        // pending hide so onDownloadHidden is not called for a panel already hidden.
        if (visibility == VISIBLE) {
            // 根据状态来显示
            if (mDownloadPresenter != null) {
                int state = mDownloadPresenter.getState();
                showState(state);
            }
        } else {
            // 移除Runnable
            removeCallbacks(hideRunnable);
        }
    }

    /**
     * note: implements {@link DownloadContract.IDownloadCallback#showState(int)}
     */
    @Override
    public void showState(int state) {
        // Every state first restores the normal layout and click handler, undoing showDeleteResult
        // and showText. States: 0 confirm, 1 progress (via showText, which drops the click
        // handler), 2 continue, 3 delete; other values keep the current text.
        deleteResult.setVisibility(GONE);
        titleText.setVisibility(VISIBLE);
        downloadButton.setVisibility(VISIBLE);
        downloadButton.setOnClickListener(clickListener);
        switch (state) {
            case 0:// 未下载状态
                downloadButton.setText(R.string.reader_download_confirm);
                break;
            case 1:// 下载状态
                String progressText = mDownloadPresenter.getProgressText();
                showText(progressText);
                break;
            case 2:// 暂停状态
                downloadButton.setText(R.string.reader_download_continue);
                break;
            case 3:// 删除状态
                downloadButton.setText(R.string.reader_download_delete);
                break;
            default:
                break;
        }
    }

    /**
     * note: implements {@link DownloadContract.IDownloadCallback#showText(String)}
     */
    @Override
    public void showText(String text) {
        downloadButton.setText(text);
        // 防连点
        downloadButton.setOnClickListener(null);
    }

    /**
     * note: implements {@link DownloadContract.IDownloadCallback#showComplete()}
     */
    @Override
    public void showComplete() {
        // Only acts while the view is actually on screen, so an off-screen completion neither
        // shows 100% nor schedules the hide.
        if (this.isShown()) {
            showText("100%");
            postDelayed(hideRunnable, 500);
        }
    }

    /**
     * note: implements {@link DownloadContract.IDownloadCallback#onError()}
     */
    @Override
    public void onError() {
        // After a failure the button offers to continue and accepts taps again.
        downloadButton.setText(R.string.reader_download_continue);
        // 可点击
        downloadButton.setOnClickListener(clickListener);
    }

    /**
     * note: implements {@link DownloadContract.IDownloadCallback#showDeleteResult()}
     */
    @Override
    public void showDeleteResult() {
        deleteResult.setVisibility(VISIBLE);
        titleText.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
        // The delete icon replaces the title and button, and the panel hides 500 ms later if it is
        // on screen.
        if (this.isShown()) {
            postDelayed(hideRunnable, 500);
        }
    }

    /**
     * Passes destruction on to the presenter; the view keeps its own references.
     */
    public void onDestroy() {
        if (mDownloadPresenter != null) {
            mDownloadPresenter.onDestroy();
        }
    }
}
