/*
 * Footer view drawn into each page: a battery gauge at the left, the time after it, and a page
 * label at the right, either a percent or a page count. It is StatusFeature's page listener.
 * drawPage sets the label for each page and draws the bar onto that page's bitmap. Settings
 * changes restyle the text size, color, background and padding. setPercent and setTime come from
 * battery and clock broadcasts through StatusFeature, and each passes this view to the host's
 * setColorScheme after updating.
 */
package com.bravadex.android.readsdk.feature.status;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.util.DateFormatUtils;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.widget.TextLayoutView;

public class StatusBar extends BasePageView implements SettingsListener {
    private final Reader pageSource;
    private ProgressView progressView;
    private TextLayoutView timeView;
    private TextLayoutView percentView;

    public StatusBar(ReaderSdk reader, Reader pageSource) {
        super(reader);
        Context context = reader.getContext();
        this.pageSource = pageSource;

        percentView = new TextLayoutView(context);
        percentView.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        progressView = new ProgressView(context);

        timeView = new TextLayoutView(context);
        timeView.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        addChild(progressView);
        addChild(timeView);
        addChild(percentView);

        // Registers for settings so the styling follows the engine config from then on.
        reader.addSettingsListener(this);

        // Sets starting values so the bar shows text before the first clock tick or page draw.
        refreshTime();
        percentView.setText("0%");
    }

    public TextLayoutView getPercentView() {
        return percentView;
    }

    public ProgressView getProgressView() {
        return progressView;
    }

    public TextLayoutView getTimeView() {
        return timeView;
    }

    public void refreshTime() {
        timeView.setText(DateFormatUtils.formatTime(getContext()));
    }

    protected void setColor(int color) {
        // A color of 0 is ignored, so the children keep their previous color.
        if (color != 0) {
            percentView.setTextColor(color);
            timeView.setTextColor(color);
            progressView.setColor(color);
        }
    }

    public void setPercent(float percent) {
        progressView.setPercent(percent);

        // The gauge has a fixed size, so no relayout is needed here; only the host is told.
        getHost().setColorScheme(this);
    }

    public void setTime(String time) {
        timeView.setText(time);
        // The time text can change width, for example from 9:59 to 10:00, so the time view is laid
        // out again.
        layoutTime();

        getHost().setColorScheme(this);
    }

    public void showPercentText(String percent) {
        // An empty label, such as the one buildPageNumber returns when a chapter has no page
        // count, is skipped, and the previous text stays.
        if (TextUtils.isEmpty(percent)) {
            return;
        }

        percentView.setText(percent);
        layoutPercent();
    }

    /**
     * Places the bar at the bottom of the page with a height taken from the settings converted to
     * pixels. For example, a page 1920 px tall with 72 px gives a frame from y = 1848 with height
     * 72. If the config is null, the frame is left unchanged.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        final ReaderSdk host = getHost();
        final ReaderSettings2 s = host.getEngineConfig().getConfig();
        if (s != null) {
            setFrame(0, height - dpToPx(s.getPaddingRight()), width, dpToPx(s.getPaddingRight()));

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        layoutChildren();
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 s) {
        setColor(s.getFooterSize());

        float minTextSize = s.getMinTextSize();
        percentView.setTextSize(minTextSize);
        timeView.setTextSize(minTextSize);

        int bgColor = s.getBgColor();
        setBackgroundColor(bgColor);

        // Only the left and right padding are set; layoutProgress, layoutTime and layoutPercent
        // read them as paddingLeft and paddingRight.
        setPadding(dpToPx(s.getPaddingTop()), 0, dpToPx(s.getPaddingBottom()), 0);
    }

    @Override
    public void drawPage(MarkInfo mark, Bitmap contentBitmap) {
        // Only composed pages get a label and have the bar drawn into them. For other pages the
        // label is hidden and the bitmap is left alone.
        if (mark.isComposed()) {
            String percent = buildPageLabel(mark);
            showPercentText(percent);
            percentView.setVisible(true);
            // Drawn after the label is set, so the bitmap shows this page's label rather than the
            // one from the previous page.
            drawClipped(contentBitmap);
        } else {
            percentView.setVisible(false);
        }
    }

    protected String buildPageLabel(MarkInfo mark) {
        final ReaderSdk host = getHost();
        ReaderSettings2 config = host.getEngineConfig().getConfig();
        // In horizontal mode, the result of getPagePosition is multiplied by 100 before
        // formatting, so 0.25 becomes 25; otherwise the label is a page count.
        if (config.isHorizontalProgress()) {
            float percent = pageSource.getPagePosition(mark.getChapterIndex(), mark.getPageIndex()) * PERCENTAGE_RATIO;
            return SdkUtils.formatPercent(percent);
        } else {
            return buildPageNumber(mark);
        }
    }

    /**
     * Page indexes start at 0, so index 4 in a chapter of 12 pages gives "5/12". A null chapter,
     * or a total of 0 or less, gives "".
     */
    protected String buildPageNumber(MarkInfo markInfo) {
        int chapter = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = pageSource.getController().getChapter(chapter);
        if (chapterInfo != null) {
            int page = markInfo.getPageIndex();
            int pageTotal = chapterInfo.getPageCount();
            if (pageTotal > 0) {
                return (page + 1) + "/" + pageTotal;
            }
        }

        return "";
    }

    /**
     * The time is placed relative to the gauge's fixed width, and the label against the right
     * edge, so the three layouts do not depend on each other's results.
     */
    private void layoutChildren() {
        layoutProgress();
        layoutTime();
        layoutPercent();

    }

    private void layoutPercent() {
        final int width = percentView.measureTextWidth();
        final int height = percentView.getMeasuredHeight();
        // Right-aligned: the view width minus the text width minus the right padding.
        final int x = getWidth() - percentView.measureTextWidth() - paddingRight;
        // Centers the child vertically in the bar; the same formula is used for all three
        // children.
        final int y = (getHeight() - height) / 2;
        percentView.setFrame(x, y, width, height);
    }

    private void layoutTime() {
        final int width = timeView.getMeasuredWidth();
        final int height = timeView.getMeasuredHeight();
        // Starts just past the 21.5 dp the gauge takes up from the left padding.
        final int x = paddingLeft + dpToPx(15 + 6.5f);
        final int y = (getHeight() - height) / 2;
        timeView.setFrame(x, y, width, height);
    }

    private void layoutProgress() {
        // 15 + 6.5 = 21.5 dp wide, which holds ProgressView's 17 dp frame and its tip from 17 to
        // 18.5 dp. The height is 9 dp, centered vertically.
        final int width = dpToPx(15 + 6.5f);
        final int height = dpToPx(9);
        final int y = (getHeight() - height) / 2;
        progressView.setFrame(paddingLeft, y, width, height);
    }

    private static final float PERCENTAGE_RATIO = 100f;
}
