/*
 * Full-page loading prompt showing the chapter title and a fixed loading hint whenever the reader
 * has access to the chapter content. Each draw sets the title for the drawn chapter, lays it out
 * again because its length can change, and draws clipped; without access the page hides. Settings
 * changes resize the hint text, update the insets and color both labels from the day or night
 * resource.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.core.R;

/**
 * page loading页面
 */
public class LoadingPage extends BasePageView implements SettingsListener {
    /**
     * Wraps the page in a ConfiguredFeature; the constructor is private.
     */
    public static ReaderFeature create(ReaderSdk readerView, ReaderPresenter readerController) {
        LoadingPage view = new LoadingPage(readerView, readerController);
        return ConfiguredFeature.create(readerView, view);
    }

    private ChapterStateCache bookModel;
    private ReaderDisplayManager readerSettings;
    private ReaderSdk readerView;
    private Context mContext;
    private TextLayoutView titleLabel, tipLabel;

    private LoadingPage(ReaderSdk readerView, ReaderPresenter readerController) {
        super(readerView);
        this.readerView = readerView;
        this.mContext = readerView.getContext();
        this.bookModel = readerController.getReaderModel();
        this.readerSettings = readerController.getPageState();

        titleLabel = new TextLayoutView(mContext);
        // Up to two lines, matching the 56dp two-line box chosen in layoutTitle.
        titleLabel.setSingleLine(false);
        titleLabel.setBold(true);
        titleLabel.setMaxLines(2);
        titleLabel.setTextSize(22.0F);
        tipLabel = new TextLayoutView(mContext);
        tipLabel.setTextSize(16.0F);
        tipLabel.setText(mContext.getResources().getString(R.string.reader_render_loading_tip));

        addChild(titleLabel);
        addChild(tipLabel);

        // Registered after the labels exist, because onSettingsChanged styles them.
        readerView.addSettingsListener(this);
    }

    @Override
    public void onSizeChanged(int pageWidth, int pageHeight) {
        setLayout(0, 0, pageWidth, pageHeight);
    }

    @Override
    protected void onLayout(boolean isLayoutNeeded, int left, int top, int right, int bottom) {
        // Only layoutTitle is called; it places the hint relative to the title as well.
        if (isLayoutNeeded) {
            layoutTitle();
        }
    }

    private void layoutTitle() {
        // 标题宽度超出指定值，分两行显示
        int MAX_TITLE_WIDTH = 50;
        int textWidth = titleLabel.getMeasuredWidth();
        // For example, a 1080px page where 50dp is 150px leaves 780px: a 900px title gets the 56dp
        // two-line box and a 600px title the 28dp box. The top is half of the height left after
        // the paddingLeft and paddingRight settings in px, plus 11dp.
        if (textWidth > getWidth() - dpToPx(MAX_TITLE_WIDTH) * 2) {
            titleLabel.setLayout(dpToPx(50), (getHeight() - dpToPx(readerView.getSettings().getPaddingLeft()) -
                    dpToPx(readerView.getSettings().getPaddingRight())) / 2 + dpToPx(11),
                    (getWidth() - dpToPx(50) * 2), dpToPx(56));
        } else {
            titleLabel.setLayout(dpToPx(50), (getHeight() - dpToPx(readerView.getSettings().getPaddingLeft()) -
                    dpToPx(readerView.getSettings().getPaddingRight())) / 2 + dpToPx(11),
                    (getWidth() - dpToPx(50) * 2), dpToPx(28));
        }

        // The hint sits 20dp below the title's bottom, so it moves down when the title takes two
        // lines; it must follow the title's setLayout.
        tipLabel.setLayout(0, titleLabel.getBottom() + dpToPx(20), getWidth(), dpToPx(28));
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap b) {
        // Shown only when hasFullAccess holds for this position, meaning the book access flag is
        // set or the chapter is loaded.
        if (ReaderPageHelper.hasFullAccess(bookModel, markInfo)) {
            titleLabel.setText(ReaderPageHelper.getChapterTitle(getHost(), markInfo.getChapterIndex(),
                bookModel.getBookInfo()));
            // Laid out again after every text change, so the one- or two-line choice matches the
            // new title.
            layoutTitle();
            setVisible(true);
            drawClipped(b);
        } else {
            setVisible(false);
        }
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        // The hint size follows the settings' maximum text size from the first settings change on,
        // replacing the 16 set in the constructor.
        tipLabel.setTextSize(settings.getMaxTextSize());
        setPadding(dpToPx(settings.getPaddingTop()), 0, dpToPx(settings.getPaddingBottom()), 0);
        setMargins(0, dpToPx(settings.getPaddingLeft()), 0, dpToPx(settings.getPaddingRight()));

        // The title and hint use the same day and night color resources.
        int fontColor = ContextCompat.getColor(mContext, readerSettings.isNightMode() ? R.color.reader_error_title_night :
                R.color.reader_error_title_day);
        titleLabel.setTextColor(fontColor);
        int hintColor = ContextCompat.getColor(mContext, readerSettings.isNightMode() ? R.color.reader_error_title_night :
                R.color.reader_error_title_day);
        tipLabel.setTextColor(hintColor);
    }
}
