/*
 * Shared base for full-page chapter status prompts. It builds a bold title of up to three lines, a
 * one-line hint and a filled, clickable action button. It places them at fixed fractions of the
 * page height and recolors them from the reader settings and theme palette. The constructor runs
 * init and then registers for settings changes. Subclasses override drawPage to pick visibility,
 * fill the texts and draw, and override onClick to react to the button; here both do nothing.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.view.Gravity;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.bravadex.tmreader.reader.core.R;

/**
 * 章节状态提示页面的基类
 */
public abstract class BasePage extends BasePageView implements SettingsListener, ReadSdkBaseView.OnClickListener {
    /**
     * 标题单行高度
     */
    protected int contentHeight;
    /**
     * Presenter handed in by the subclass factory; the constructor fetches the chapter cache and
     * display manager below from it once.
     */
    protected final ReaderPresenter readerController;
    protected final ChapterStateCache readerModel;
    protected ReaderDisplayManager readerConfig;
    protected Context mContext;
    protected TextLayoutView contentLabel;
    protected TextLayoutView noNetworkLabel;
    protected TextLayoutView actionButton;
    /**
     * Position of the page last shown by a subclass; it stays null until a subclass sets it, which
     * RetryPage does in drawPage.
     */
    protected MarkInfo currentPosition;

    private ReaderSdk readerView;

    public BasePage(ReaderSdk readerView, ReaderPresenter readerController) {
        super(readerView);
        this.readerView = readerView;
        this.readerController = readerController;
        this.readerModel = readerController.getReaderModel();
        this.readerConfig = readerController.getPageState();
        mContext = readerView.getContext();
        // init is called from this constructor, so a subclass override of it runs before that
        // subclass's own field initializers. Registration follows init because onSettingsChanged
        // dereferences the labels that init creates.
        init();
        readerView.addSettingsListener(this);
    }

    protected void init() {
        contentLabel = new TextLayoutView(mContext);
        contentLabel.setSingleLine(false);
        contentLabel.setTextSize(24.0F);
        contentLabel.setBold(true);
        contentLabel.setGravity(Gravity.CENTER_VERTICAL);
        contentLabel.setMaxLines(3);
        // Used as the title height in onLayout; RetryPage and PayPage lay the title out again with
        // its measured height when they draw.
        contentHeight = DisplayUtil.getTextLineHeight(dpToPx(24.0F));

        noNetworkLabel = new TextLayoutView(mContext);
        noNetworkLabel.setTextSize(16.0F);

        noNetworkLabel.setText(R.string.reader_chapter_no_network);

        actionButton = new TextLayoutView(mContext);
        actionButton.setTextSize(16.0F);
        actionButton.setAlignment(Layout.Alignment.ALIGN_CENTER);
        actionButton.setPaintStyle(Paint.Style.FILL);
        actionButton.setOnClickListener(this);
        actionButton.setSelected(true);

        addChild(contentLabel);
        addChild(noNetworkLabel);
        addChild(actionButton);
    }

    @Override
    public void onSizeChanged(int pageWidth, int pageHeight) {
        ReaderSettings2 settings = readerView.getSettings();
        // setLayout takes left, top, width and height.
        int paddingLeft = marginLeft + dpToPx(settings.getLineSpacing());
        int paddingTop = marginTop + dpToPx(settings.getParagraphSpacing());
        int layoutWidth = pageWidth - marginLeft - marginRight - dpToPx(settings.getLineSpacing());
        int layoutHeight = pageHeight - marginTop - marginBottom - dpToPx(settings.getParagraphSpacing());
        setLayout(paddingLeft, paddingTop, layoutWidth, layoutHeight);
    }

    @Override
    protected void onLayout(boolean isLayoutNeeded, int left, int top, int right, int bottom) {
        // Leaves the children where they are when the host reports no layout change.
        if (!isLayoutNeeded) {
            return;
        }

        // The title spans the width minus 50dp on each side, starting at computeTopY.
        contentLabel.setLayout(dpToPx(50), computeTopY(), getWidth() - dpToPx(50) * 2, contentHeight);

        // The button is 200dp by 40dp, centered horizontally, with its bottom edge on
        // computeBottomY. For example, a 1080px-wide page where 200dp is 600px puts its left edge
        // at (1080 - 600) / 2 = 240.
        actionButton.setLayout((int) ((getWidth() - dpToPx(200)) / 2f), computeBottomY() - dpToPx(40), dpToPx(200), dpToPx(40));
        // This reads actionButton.getTop(), so the button must be laid out first; the hint sits
        // 36dp above it, full width and 20dp tall.
        noNetworkLabel.setLayout(0, actionButton.getTop() - dpToPx(36), getWidth(), dpToPx(20));
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        // Pushes the insets and background from settings, then recolors every child from the
        // current theme palette, so a theme switch shows without rebuilding the page.
        setPadding(dpToPx(settings.getPaddingTop()), 0, dpToPx(settings.getPaddingBottom()), 0);
        setMargins(0, dpToPx(settings.getPaddingLeft()), 0, dpToPx(settings.getPaddingRight()));
        setBackgroundColor(settings.getBgColor());

        ThemePalette theme = readerConfig.getTheme();
        contentLabel.setTextColor(ContextCompat.getColor(mContext, theme.getSubTextColor()));
        noNetworkLabel.setTextColor(ContextCompat.getColor(mContext, theme.getLinkColor()));
        actionButton.setBackground(TintUtils.tintDrawableRes(null, theme.getDividerColor()));
        actionButton.setTextColor(ContextCompat.getColor(mContext, theme.getTintColor()));
    }

    private int computeBottomY() {
        // Two thirds of the page height minus the paddingRight setting in px; for example, height
        // 2400 and 60px give 1540.
        return getHost().getSettings().getPageHeight() * 2 / 3 - dpToPx(getHost().getSettings().getPaddingRight());
    }

    protected int computeTopY() {
        // One third of the page height minus the paddingLeft setting in px; for example, height
        // 2400 and 60px give 740, the y that subclasses center the title on.
        return getHost().getSettings().getPageHeight() / 3 - dpToPx(getHost().getSettings().getPaddingLeft());
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap b) {

    }

    @Override
    public void onClick(ReadSdkBaseView view) {

    }
}
