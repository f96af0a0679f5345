/*
 * Shows a download prompt whose title, button and result icon follow the load state reported by a
 * TypefaceLoader taken from the MenuController. setMenuPresenter must run first: it fetches the
 * loader and registers this view as its callback. After that, onProgressChanged, onDownloadStart,
 * onError and onDownloadFinish repaint the button text, click handling and visibility. A button
 * tap calls startLoading on the loader. Making the view visible re-reads the current state; after
 * start or finish, a 500 ms delayed runnable asks the controller to dismiss the menu, and hiding
 * the view cancels that runnable.
 */
package com.bravadex.reader.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 阅读页下载交互View
 */

public class DownloadView extends FrameLayout implements TypefaceMenuContract.TypefaceCallback {

    private TypefaceMenuContract.TypefaceLoader downloadPresenter;
    private TextView titleText;
    private TextView downloadButton;
    private ImageView resultIcon;
    private boolean pendingShow;
    private MenuController menuPresenter;

    /**
     * Only taps on the download button reach the loader. This listener is detached whenever the
     * button shows a path or progress text, so those states ignore taps.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == downloadButton) {
                if (downloadPresenter != null) {
                    downloadPresenter.startLoading();
                }
            }
        }
    };

    /**
     * Posted with a 500 ms delay by onDownloadStart and onDownloadFinish. It dereferences
     * menuPresenter, so it relies on setMenuPresenter having run.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            menuPresenter.dismissMenu();
        }
    };

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated before initView so the findViewById lookups can find the child
        // views.
        inflate(context, R.layout.reader_download, this);
        initView();
    }

    private void initView() {
        titleText = findViewById(R.id.title);
        downloadButton = findViewById(R.id.download_button);
        resultIcon = findViewById(R.id.delete_result);

        downloadButton.setSelected(true);
    }

    public void setMenuPresenter(MenuController menuPresenter) {
        this.menuPresenter = menuPresenter;
        // getDownloadPresenter may return null. In that case this view gets no callbacks and button
        // taps do nothing.
        downloadPresenter = menuPresenter.getDownloadPresenter();
        if (downloadPresenter != null) {
            downloadPresenter.setCallback(this);
        }
    }

    public void applyTheme(ThemePalette themePalette, boolean isNightMode) {
        setBackgroundResource(themePalette.getTintColor());

        titleText.setTextColor(ContextCompat.getColor(getContext(), themePalette.getSubTextColor()));
        downloadButton.setTextColor(ContextCompat.getColor(getContext(), themePalette.getTintColor()));
        TintUtils.setBackgroundTintListRes(downloadButton, themePalette.getDividerColor());
        TintUtils.setImageTintRes(resultIcon, themePalette.getTextColor());
    }

    /**
     * Every visibility change clears pendingShow. Becoming VISIBLE resyncs the UI with
     * getLoadState, so a state change missed while hidden is still shown. Any other visibility
     * removes a queued hideRunnable, so the menu is not dismissed after the view is gone.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        pendingShow = false;
        if (visibility == VISIBLE) {
            if (downloadPresenter != null) {
                onProgressChanged(downloadPresenter.getLoadState());
            }
        } else {
            removeCallbacks(hideRunnable);
        }
    }

    /**
     * First resets to the prompt layout: icon hidden, title and button shown, tap listener
     * attached. Then it picks the button text: 0, 2 and 3 use the confirm, continue and delete
     * strings. State 1 shows getTypefacePath through onTypefaceSelected, which also detaches the
     * listener. Other values keep whatever text the button already had.
     */
    @Override
    public void onProgressChanged(int state) {
        resultIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(buttonClickListener);
        switch (state) {
            case 0:
                downloadButton.setText(R.string.reader_download_confirm);
                break;
            case 1:
                onTypefaceSelected(downloadPresenter.getTypefacePath());
                break;
            case 2:
                downloadButton.setText(R.string.reader_download_continue);
                break;
            case 3:
                downloadButton.setText(R.string.reader_download_delete);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the given text on the button and detaches the tap listener, so the button acts only as
     * a label.
     */
    @Override
    public void onTypefaceSelected(String path) {
        downloadButton.setText(path);
        downloadButton.setOnClickListener(null);
    }

    /**
     * Shows "100%" as inert text. If the view is actually on screen, meaning it and all its
     * ancestors are visible, it schedules dismissal. If only this view is VISIBLE while an
     * ancestor is hidden, it sets pendingShow instead.
     */
    @Override
    public void onDownloadStart() {
        onTypefaceSelected("100%");
        if (isShown()) {
            postDelayed(hideRunnable, 500);
        } else if (getVisibility() == VISIBLE) {
            pendingShow = true;
        }
    }

    /**
     * Restores the continue text and re-attaches the listener so another tap calls startLoading
     * again.
     */
    @Override
    public void onError() {
        downloadButton.setText(R.string.reader_download_continue);
        downloadButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Swaps to the result icon alone. Dismissal is scheduled only when the view is shown; unlike
     * onDownloadStart, no pending flag is set here.
     */
    @Override
    public void onDownloadFinish() {
        resultIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        if (isShown()) {
            postDelayed(hideRunnable, 500);
        }
    }

    /**
     * Forwards destruction to the loader only when one was obtained.
     */
    public void onDestroy() {
        if (downloadPresenter != null) {
            downloadPresenter.onDestroy();
        }
    }
}
