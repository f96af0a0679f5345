/*
 * Shows the catalog's download button and keeps it in step with download state. Info from
 * setDownloadButton is posted to a main-looper handler before it is applied, while
 * updateDownloadButton applies its info at once. Both paths hide the whole footer when the state
 * is finished. The last stored info goes to the presenter's downloadBook when the button is
 * tapped. Nothing happens on a tap until both an info and a presenter have been set.
 */
package com.bravadex.reader.menu.drawer.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.reader.menu.drawer.DrawerContract;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

public class CatalogFooterView extends RelativeLayout {
    /**
     * Message code for posted download info; handleMessage ignores other codes and payloads of
     * other types.
     */
    private final int msgUpdateDownloadInfo = 1;
    private DrawerContract.Presenter presenter;
    private TextView downloadButton;
    private CatalogViewDownloadInfo downloadInfo;
    /**
     * Bound to the main looper so setDownloadButton can be called from any thread while the button
     * still changes on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgUpdateDownloadInfo) {
                if (msg.obj instanceof CatalogViewDownloadInfo) {
                    CatalogViewDownloadInfo info = (CatalogViewDownloadInfo) msg.obj;
                    handleDownloadInfo(info);
                }
            }
        }
    };

    public CatalogFooterView(Context context) {
        this(context, null);
    }

    public CatalogFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatalogFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setClickable(true);
        inflate(getContext(), R.layout.menu_catalog_list_footer, this);
        downloadButton = (TextView) findViewById(R.id.reader_catalog_download_button);
        downloadButton.setSelected(true);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
                ReaderStats.logEvent("catalog_download");
            }
        });
    }

    public void setDrawerPresenter(DrawerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void applyTheme(ThemePalette theme, boolean isNightMode) {
        TintUtils.setBackgroundTintListRes(downloadButton, theme.getDividerColor());
        downloadButton.setTextColor(ContextCompat.getColor(getContext(), theme.getTintColor()));
    }

    private void onDownloadClicked() {
        // Taps before the first info arrives or before setDrawerPresenter do nothing.
        if (downloadInfo == null || presenter == null) {
            return;
        }
        presenter.downloadBook(downloadInfo);
    }

    /**
     * Posts the download info to the main thread, where the button is updated.
     */
    public void setDownloadButton(CatalogViewDownloadInfo info) {
        if (info == null)
            return;
        Message msg = new Message();
        msg.what = msgUpdateDownloadInfo;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    private void handleDownloadInfo(CatalogViewDownloadInfo info) {
        if (info == null) {
            return;
        }
        downloadInfo = info;
        int state = info.uiState;
        if (CatalogViewDownloadInfo.UI_STATE_FINISHED == state) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // In the empty state the text comes from the button type. Types 1 and 2 each pick a string
        // resource, and any other type keeps the current text. The button is always made clickable
        // and enabled here.
        if (state == CatalogViewDownloadInfo.UI_STATE_EMPTY) {
            int buttonType = info.buttonType;
            if (1 == buttonType) {
                downloadButton.setText(getContext().getResources().getString(R.string.reader_catalogview_book));
            } else if (2 == buttonType) {
                downloadButton.setText(getContext().getResources().getString(R.string.reader_catalogview_paid));
            }
            downloadButton.setClickable(true);
            downloadButton.setEnabled(true);
        } else {
            updateDownloadButton(info);
        }
    }

    /**
     * Touches views directly, so it must run on the main thread. Unlike the posted path, it stores
     * the info only when the state is not finished.
     */
    public void updateDownloadButton(CatalogViewDownloadInfo info) {
        if (info == null) {
            return;
        }

        int state = info.uiState;
        if (CatalogViewDownloadInfo.UI_STATE_FINISHED == state) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        this.downloadInfo = info;
        downloadButton.setText(info.buttonText);
        // canClick and the inverse of disable are applied separately, so the button can be enabled
        // yet not clickable.
        boolean isClickable = info.canClick;
        downloadButton.setClickable(isClickable);
        boolean isEnable = !info.disable;
        downloadButton.setEnabled(isEnable);
    }
}
