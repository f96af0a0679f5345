/*
 * Retry prompt shown for a chapter the chapter cache reports as failed or queued, built on
 * BasePage's title, hint and button. Drawing records the position and fills in the chapter title,
 * the no-network hint and the retry label; recycling only syncs visibility. With a network
 * connection, a click that ClickUtils accepts moves the reading progress to the start of the
 * recorded chapter.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.business.ReaderLocation;
import com.bravadex.tmreader.reader.core.R;

/**
 * 章节加载失败时的重试页面
 */
public class RetryPage extends BasePage implements SettingsListener, ReadSdkBaseView.OnClickListener {
    /**
     * Wraps the page in a PageFeature.
     */
    public static ReaderFeature create(ReaderSdk readerView, ReaderPresenter readerController) {
        RetryPage view = new RetryPage(readerView, readerController);
        return new PageFeature(readerView, view);
    }

    public RetryPage(ReaderSdk readerView, ReaderPresenter readerController) {
        super(readerView, readerController);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap b) {
        if (isRetryable(markInfo)) {
            // Kept for onClick, which jumps to this chapter.
            currentPosition = markInfo;
            setVisible(true);
            actionButton.setVisible(true);
            contentLabel.setText(ReaderPageHelper.getChapterTitle(getHost(), markInfo.getChapterIndex(),
                readerModel.getBookInfo()));
            // The title is laid out again with its measured height and centered on computeTopY,
            // replacing the line height used in BasePage.onLayout. For example, computeTopY 740
            // and a 120px title give a top of 680.
            int measuredHeight = contentLabel.getMeasuredHeight();
            int topY = computeTopY() - measuredHeight / 2;
            contentLabel.setLayout(dpToPx(50), topY, getWidth() - dpToPx(50) * 2, measuredHeight);

            noNetworkLabel.setText(R.string.reader_chapter_no_network);

            actionButton.setText(R.string.reader_chapter_retry);

            drawClipped(b);
        } else {
            setVisible(false);
            actionButton.setVisible(false);
        }
    }

    private boolean isRetryable(MarkInfo markInfo) {
        // Failed and queued chapters both show the retry page.
        return readerModel.isChapterFailed(markInfo.getChapterIndex()) || readerModel.isChapterQueued(markInfo.getChapterIndex());
    }

    @Override
    public void onPageRecycled(MarkInfo markInfo) {
        // Keeps visibility in step when the page is reused, without redrawing.
        if (isRetryable(markInfo)) {
            setVisible(true);
            actionButton.setVisible(true);
        } else {
            setVisible(false);
            actionButton.setVisible(false);
        }
    }

    @Override
    public void onClick(ReadSdkBaseView view) {
        if (view == actionButton && readerController != null) {
            if (!ClickUtils.isValidClick()) {
                return;
            }

            if (NetworkUtils.isNetworkConnected()) {
                // Jumps to page 0, offset 0 of the chapter last drawn here.
                readerController.setReadProgress(ReaderLocation.ofPagePosition(currentPosition.getChapterIndex(), 0, 0));
            } else {
                readerController.setFontSizeIndex(R.string.no_net);
            }
        }
    }
}
