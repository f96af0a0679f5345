/*
 * Draws a small badge at the top right of the page, with the book's BID on the lower line and a
 * type tag on the upper line. For book type 801 the tag starts as 妙读. For other types it stays
 * empty until the first draw with an open book, when it is filled once from the book's metadata
 * flags. Each draw loads the tag if it is still empty, restyles both labels from the current
 * settings and draws clipped into the page bitmap.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.athena.Athena;
import com.bravadex.athena.DataObject;

/**
 * 在页眉绘制 “BID” 以及 “精排” 等 tag。
 */
public class BookTagView extends BasePageView {

    private TextLayoutView bidLabel, tagLabel;

    /**
     * Factory that wraps the view in a ConfiguredFeature; the constructor is private, so this is
     * the only way to build one.
     */
    public static ReaderFeature create(ReaderSdk readerView, String bid, int bookType) {
        return ConfiguredFeature.create(readerView, new BookTagView(readerView, bid, bookType));
    }

    private BookTagView(ReaderSdk readerView, String bid, int bookType) {
        super(readerView);
        bidLabel = new TextLayoutView(readerView.getContext());
        bidLabel.setText("BID: " + bid);
        tagLabel = new TextLayoutView(readerView.getContext());
        // Because loadTagText returns early on non-empty text, a tag set here is never replaced.
        if (bookType == 801) {
            tagLabel.setText("妙读");
        }

        addChild(bidLabel);
        addChild(tagLabel);
    }

    @Override
    public void onSizeChanged(int pageWidth, int pageHeight) {
        ReaderSettings2 settings = getHost().getSettings();
        int width = bidLabel.measureTextWidth();
        int height = (bidLabel.getMeasuredHeight() * 2 + dpToPx(5));
        // The width is the measured BID text and the height is two label lines plus 5dp. The box
        // is right-aligned against the paddingBottom setting and centered within a height equal to
        // the paddingLeft setting in px; for example, 90px and a 70px box give top (90 - 70) / 2 =
        // 10.
        setLayout(pageWidth - dpToPx(settings.getPaddingBottom()) - width, (dpToPx(settings.getPaddingLeft()) - height) / 2, width, height);
    }

    @Override
    protected void onLayout(boolean isLayoutNeeded, int left, int top, int right, int bottom) {
        if (isLayoutNeeded) {
            layoutBid();
            layoutTag();
        }
    }

    private void layoutBid() {
        int w = getWidth();
        int h = bidLabel.getMeasuredHeight();

        // Pins the BID to the bottom line of the box.
        int top = getHeight() - h;
        bidLabel.setLayout(0, top, w, h);
    }

    private void layoutTag() {
        // An empty tag is not laid out, so the upper line stays blank.
        if (TextUtils.isEmpty(tagLabel.getText())) {
            return;
        }

        int w = tagLabel.getMeasuredWidth();
        int h = tagLabel.getMeasuredHeight();

        // Centers the tag horizontally on the upper line.
        int left = (getWidth() - w) / 2;
        tagLabel.setLayout(left, 0, w, h);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap b) {
        // Loading the tag first lets new tag text be laid out before styling and drawing.
        loadTagText();

        applyStyle(getHost().getSettings());
        drawClipped(b);
    }

    private void applyStyle(ReaderSettings2 settings) {
        // Color and size are applied again on every draw, so settings changes show up without a
        // settings listener.
        int color = settings.getFooterSize();
        bidLabel.setTextColor(color);
        tagLabel.setTextColor(color);

        float textSize = settings.getMinTextSize();
        bidLabel.setTextSize(textSize);
        tagLabel.setTextSize(textSize);
    }

    private void loadTagText() {
        if (!TextUtils.isEmpty(tagLabel.getText())) {
            return;
        }

        ReadController readController = getHost().getReaderController().getController();
        // Metadata is looked up only for an open book; otherwise the tag stays empty and the next
        // draw tries again.
        if (!readController.isOpen()) {
            return;
        }

        DataObject.AthBookMetaData metaData = Athena.athGetMetaData(readController.getBookId());
        // Bit 0 of metaOptions picks the label, and missing metadata counts as the bit being
        // unset.
        if (metaData == null ||
                (metaData.metaOptions & 1) != 1) {
            tagLabel.setText("非精排");
        } else {
            tagLabel.setText("精排");
        }

        // Lays the tag out again because its width changed with the new text.
        layoutTag();
    }
}
