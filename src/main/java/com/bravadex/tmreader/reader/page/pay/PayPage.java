/*
 * Purchase prompt shown for a chapter the chapter cache reports as locked, built on BasePage's
 * title, hint and button. Drawing fills in the chapter title, a price label and the first entry of
 * the shared label array, then draws clipped; recycling only syncs visibility. A click that
 * ClickUtils accepts asks the presenter to open the book with the reader_page_btn source and logs
 * a page_buy event.
 */
package com.bravadex.tmreader.reader.page.pay;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.miaodu.view.BasePage;
import com.bravadex.tmreader.reader.miaodu.view.ReaderPageHelper;
import com.bravadex.tmreader.reader.core.R;

public class PayPage extends BasePage implements SettingsListener, ReadSdkBaseView.OnClickListener {

    public static ReaderFeature create(ReaderSdk readerView, ReaderPresenter readerController) {
        // Wraps the page in a PageFeature.
        return new PageFeature(readerView, new PayPage(readerView, readerController));
    }

    public PayPage(ReaderSdk readerView, ReaderPresenter readerController) {
        super(readerView, readerController);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap b) {
        if (isPayable(markInfo)) {
            setVisible(true);
            actionButton.setVisible(true);

            contentLabel.setText(ReaderPageHelper.getChapterTitle(getHost(), markInfo.getChapterIndex(),
                readerModel.getBookInfo()));
            // Same centering on computeTopY as RetryPage, using the title's measured height.
            int measuredHeight = contentLabel.getMeasuredHeight();
            int topY = computeTopY() - measuredHeight / 2;
            contentLabel.setLayout(dpToPx(50), topY, getWidth() - dpToPx(50) * 2, measuredHeight);

            // The price comes from the book info and is formatted into the button label on every
            // draw.
            actionButton.setText(mContext.getResources().getString(R.string.reader_render_button_pay_text,
                readerModel.getBookInfo().getItemPrice()));
            noNetworkLabel.setText(mContext.getResources().getStringArray(R.array.reader_render_label_text_array)[0]);

            drawClipped(b);
        } else {
            setVisible(false);
            actionButton.setVisible(false);
        }
    }

    private boolean isPayable(MarkInfo markInfo) {
        // Lock state alone decides here; access and load state are not consulted, unlike in
        // shouldShowPayPrompt.
        return readerModel.isChapterLocked(markInfo.getChapterIndex());
    }

    @Override
    public void onPageRecycled(MarkInfo markInfo) {
        // Keeps visibility in step when the page is reused, without redrawing.
        if (isPayable(markInfo)) {
            setVisible(true);
            actionButton.setVisible(true);
        } else {
            setVisible(false);
            actionButton.setVisible(false);
        }
    }

    @Override
    public void onClick(ReadSdkBaseView view) {
        if (view == actionButton) {
            if (!ClickUtils.isValidClick()) {
                return;
            }
            if (readerController != null) {
                // The stats event is logged right after openBook, only for an accepted click with
                // a presenter present.
                readerController.openBook("reader_page_btn");
                ReaderStats.logEvent("page_buy");
            }
        }
    }

}
