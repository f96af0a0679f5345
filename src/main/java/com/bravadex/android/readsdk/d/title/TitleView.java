/*
 * Draws the current chapter's title into a composed page bitmap. The constructor creates a
 * left-aligned text child and registers for settings changes. onSettingsChanged then sets the text
 * size, color and padding, onSizeChanged sets the view's bounds from the engine config, and
 * onLayout places the text inside the padding. drawPage looks up the chapter through the read
 * controller by the page's chapter index and draws the clipped view, and setTitleText can replace
 * the text directly.
 */
package com.bravadex.android.readsdk.d.title;

import android.graphics.Bitmap;
import android.text.Layout;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.widget.TextLayoutView;

/**
 * 通用标题。
 */
public class TitleView extends BasePageView implements SettingsListener {

    /**
     * Wraps a new instance in a ConfiguredFeature so the host can take it as a reader feature.
     */
    public static ReaderFeature create(ReaderSdk host, ReadController readController) {
        return ConfiguredFeature.create(host, new TitleView(host, readController));
    }

    private final ReadController readController;
    private TextLayoutView titleView;
    private final TitleLayout layoutHelper = new TitleLayout();

    protected TitleView(ReaderSdk host, ReadController readController) {
        super(host);
        this.readController = readController;
        titleView = new TextLayoutView(host.getContext());
        titleView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        addChild(titleView);
        // Registration happens in the constructor, so the instance gets settings updates from the
        // moment it is built.
        host.addSettingsListener(this);
    }

    /**
     * A color of 0 leaves the current text color as it is, so 0 cannot be used to set fully
     * transparent black.
     */
    protected void applyTextColor(int color) {
        if (color != 0) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        final ReaderSettings2 settings = getHost().getEngineConfig().getConfig();
        setBounds(dpToPx(settings.getLineSpacing()),
                dpToPx(settings.getParagraphSpacing()),
                width,
                dpToPx(settings.getPaddingLeft()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The title is laid out again only when the bounds actually changed.
        if (changed) {
            layoutHelper.layoutTitle(left, top, right, bottom);
        }
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        applyTextColor(settings.getFooterSize());
        titleView.setTextSize(settings.getMinTextSize());
        setPadding(dpToPx(settings.getPaddingTop()),
                0,
                dpToPx(settings.getPaddingBottom()),
                0);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap bitmap) {
        // Nothing is drawn for pages whose isComposed is false.
        if (markInfo.isComposed()) {
            // The text is set before drawing, so the bitmap shows this page's chapter and not the
            // one drawn last.
            setTitleFromChapter(markInfo);
            drawClipped(bitmap);
        }
    }

    /**
     * Places the text child; it ignores the edges passed in and works from the view's own size and
     * horizontal padding.
     */
    private final class TitleLayout {
        void layoutTitle(int l, int t, int r, int b) {
            layoutTitleBounds(l, t, r, b);
        }

        private void layoutTitleBounds(int l, int t, int r, int b) {
            // The text starts at the left padding, and the third argument is the view width less
            // both paddings, e.g. 1080 - 48 - 48 = 984.
            titleView.setBounds(paddingLeft,
                    0,
                    getWidth() - paddingLeft - paddingRight,
                    getHeight());
        }
    }

    private void setTitleFromChapter(MarkInfo markInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapter = readController.getChapter(chapterIndex);
        // An unknown chapter index leaves the previously set title in place.
        if (chapter != null) {
            titleView.setText(chapter.getTitle());
        }
    }

    public void setTitleText(String txt) {
        titleView.setText(txt);
    }
}
