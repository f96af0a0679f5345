/*
 * Full-page error prompt with a bold title and a retry button, shown only while the chapter cache
 * reports a pending status. Settings changes update the insets, color the title for day or night
 * and color the button from the theme. onLayout puts the title a little below the vertical middle
 * and centers the button beneath it. A click that ClickUtils accepts asks the presenter to refresh
 * the page.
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
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.reader.core.R;

/**
 * 出错时带重试按钮的页面
 */
public class ErrorPage extends BasePageView implements SettingsListener, ReadSdkBaseView.OnClickListener {

    /**
     * Wraps the page in a PageFeature; the private constructor makes this the only entry point.
     */
    public static ReaderFeature create(ReaderSdk readerView, ReaderPresenter readerController) {
        return new PageFeature(readerView, new ErrorPage(readerView, readerController));
    }

    private final ReaderPresenter readerController;
    private ReaderSdk readerView;
    private ChapterStateCache readerModel;
    private ReaderDisplayManager readerConfig;

    private Context mContext;
    private TextLayoutView titleLabel;
    private TextLayoutView retryButton;

    private ErrorPage(ReaderSdk readerView, ReaderPresenter readerController) {
        super(readerView);
        this.readerView = readerView;
        this.readerController = readerController;
        mContext = readerView.getContext();
        this.readerModel = readerController.getReaderModel();
        this.readerConfig = readerController.getPageState();

        titleLabel = new TextLayoutView(mContext);
        titleLabel.setBold(true);
        // The title text is entry 2 of the shared label array, the same array PayPage reads entry
        // 0 from.
        titleLabel.setText(mContext.getResources().getStringArray(R.array.reader_render_label_text_array)[2]);
        titleLabel.setTextSize(22.0F);

        retryButton = new TextLayoutView(mContext);
        retryButton.setBold(true);
        retryButton.setTextSize(16.0F);
        retryButton.setText(mContext.getString(R.string.reader_retry_net));
        retryButton.setSelected(true);

        addChild(titleLabel);
        addChild(retryButton);

        retryButton.setOnClickListener(this);
        // Registered last, so onSettingsChanged finds both labels already created.
        readerView.addSettingsListener(this);
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        setPadding(dpToPx(settings.getPaddingTop()), 0, dpToPx(settings.getPaddingBottom()), 0);
        setMargins(0, dpToPx(settings.getPaddingLeft()), 0, dpToPx(settings.getPaddingRight()));
        setBackgroundColor(settings.getBgColor());

        // The title color depends only on night mode, while the button takes the theme's divider
        // color.
        int fontColor = ContextCompat.getColor(mContext, readerConfig.isNightMode() ? R.color.reader_error_title_night :
                R.color.reader_error_title_day);
        titleLabel.setTextColor(fontColor);
        ThemePalette theme = readerConfig.getTheme();
        retryButton.setTextColor(ContextCompat.getColor(mContext, theme.getDividerColor()));
    }

    @Override
    public void onSizeChanged(int pageWidth, int pageHeight) {
        // Fills the whole page; the insets come from the padding and margins set in
        // onSettingsChanged.
        setLayout(0, 0, pageWidth, pageHeight);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap b) {
        // The button's visibility is switched together with the page's on every draw.
        if (readerModel.isStatusPending()) {
            setVisible(true);
            retryButton.setVisible(true);
            drawClipped(b);
        } else {
            setVisible(false);
            retryButton.setVisible(false);
        }
    }

    @Override
    protected void onLayout(boolean isLayoutNeeded, int left, int top, int right, int bottom) {
        if (!isLayoutNeeded) {
            return;
        }
        int centerPaddingY = 11;
        // The title's top is half of the height left after removing the paddingLeft and
        // paddingRight settings in px, plus 11dp; the title spans the full width and is 28dp tall.
        titleLabel.setLayout(0, (getHeight() - dpToPx(readerView.getSettings().getPaddingLeft()) -
                dpToPx(readerView.getSettings().getPaddingRight())) / 2 + dpToPx(centerPaddingY),
                getWidth(), dpToPx(28));

        int bottomPaddingY = 49;
        int bottomPaddingX = 10;
        int bodyHeight = 20;
        // The width is the text width plus 10dp, and the left offset subtracts the same 10dp,
        // which centers the button. For example, a 1080px page, 200px of text and 30px for 10dp
        // give left (1080 - 200 - 30) / 2 = 425 and width 230, whose middle is 540. Its top is
        // 49dp below the title's top.
        retryButton.setLayout((getWidth() - retryButton.measureTextWidth() - dpToPx(bottomPaddingX)) / 2,
                titleLabel.getTop() + dpToPx(bottomPaddingY), retryButton.measureTextWidth() + dpToPx(10), dpToPx(bodyHeight));
    }

    @Override
    public void onClick(ReadSdkBaseView view) {
        if (view == retryButton) {
            // Returns without refreshing when ClickUtils rejects the click.
            if (!ClickUtils.isValidClick()) {
                return;
            }
            if (readerController != null) {
                readerController.refreshPage();
            }
        }
    }
}
