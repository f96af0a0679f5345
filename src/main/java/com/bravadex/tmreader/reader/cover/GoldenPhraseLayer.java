/*
 * Draws a decorated quote page on the last page of each composed chapter whose data-provider
 * chapter name is non-empty. drawPage fetches that text, styles it, and lays it across the page
 * once to count its lines. It then picks a layout: one or two lines sit inside an oval image with
 * a centred label below, while three or more get a top-left label, left-aligned text and a quote
 * image under the text. The same two image views serve both layouts, with drawables chosen from
 * the theme's background colour, and drawClipped renders the result into the supplied bitmap.
 */
package com.bravadex.tmreader.reader.cover;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.widget.ScalableImageView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.reader.frontispiece.MiaoduDataProvider;
import com.bravadex.tmreader.reader.font.TypefaceManager;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.melnetro.android.main.R;

public class GoldenPhraseLayer extends BasePageView {

    private final MiaoduDataProvider dataSource;
    /**
     * Holds the oval backdrop for one or two lines, and the quote image when there are three or
     * more lines.
     */
    private final ScalableImageView ovalImage;
    /**
     * Holds the centred label for one or two lines, and the alternate top-left label when there
     * are three or more lines.
     */
    private final ScalableImageView labelImage;
    private final TextLayoutView quoteText;
    private final ReaderDisplayManager settings;

    public static ReaderFeature createLayer(ReaderSdk reader, MiaoduDataProvider dataSource, ReaderDisplayManager settings) {
        // The constructor is private, so this wrapped form is the only way to obtain the layer as
        // a reader extension.
        return ConfiguredFeature.create(reader, new GoldenPhraseLayer(reader, dataSource, settings));
    }

    private GoldenPhraseLayer(ReaderSdk reader, MiaoduDataProvider dataSource, ReaderDisplayManager settings) {
        super(reader);
        this.dataSource = dataSource;
        this.settings = settings;
        labelImage = new ScalableImageView(getContext());
        ovalImage = new ScalableImageView(getContext());
        addChildView(labelImage);
        addChildView(ovalImage);
        quoteText = new TextLayoutView(getContext());
        // Wrapping must stay multi-line because drawPage branches on the resulting line count.
        quoteText.setSingleLine(false);
        quoteText.setLineSpacing(0f, 1.5f);
        addChildView(quoteText);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onSizeChanged(int w, int h) {
        setBounds(0, 0, w, h);
    }

    @Override
    public void drawPage(MarkInfo info, Bitmap view) {
        // Null for every page except a composed chapter's final page, so most pages return without
        // drawing.
        String phrase = getPhraseForPage(getHost(), info, dataSource);
        if (TextUtils.isEmpty(phrase)) {
            return;
        }

        quoteText.setText(phrase);
        applyTextStyle();

        // This first pass spans the full page height with 30dp side margins only so getLineCount
        // reflects the real wrap width; the branches below reposition the text.
        int quoteTextMargin = dpToPx(30f);
        quoteText.layout(getLeft() + quoteTextMargin,
                getTop(),
                getRight() - quoteTextMargin,
                getBottom());
        int lineCount = quoteText.getLineCount();
        // For one or two lines the oval is laid out first because the text top is computed from
        // it; for three or more the order flips, since the quote image is placed from the text's
        // top and height.
        if (lineCount == 1) {
            layoutOneLineDecor();
            layoutOneLineText();
        } else if (lineCount == 2) {
            layoutOneLineDecor();
            layoutTwoLineText();
        } else {
            layoutFallbackText();
            layoutThreeLineDecor();
        }

        drawClipped(view);
    }

    private void applyTextStyle() {
        ReaderSettings2 readerSettings = getHost().getSettings();
        quoteText.setTextColor(readerSettings.getFontSize());
        int fontSize = settings.getReaderConfig().getTextSize();
        // Scales the configured size up 20% and divides by screen density, e.g. 48 at density 3
        // gives 19.2.
        quoteText.setTextSize(fontSize * 1.2f / DisplayUtils.getDensity(getContext()));
        quoteText.setTypeface(getTypeface());
    }

    private Typeface getTypeface() {
        Typeface typeface = null;
        // The "fzlth.ttf" family skips the lookup; that case, a missing current typeface and any
        // load failure all fall back to Songti.
        if (!TextUtils.equals(settings.getReaderConfig().getFontFamily(), "fzlth.ttf")) {
            TypefaceInfo currentTypeface = TypefaceManager.getCurrentTypeface(getContext());
            if (currentTypeface != null) {
                try {
                    typeface = Typeface.createFromFile(currentTypeface.getTypefacePath(getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (typeface == null) {
            typeface = ReaderFontLoader.getSongtiTypeface();
        }
        return typeface;
    }

    private String getPhraseForPage(ReaderSdk reader, MarkInfo info, MiaoduDataProvider dataSource) {
        // Uncomposed pages and negative indexes, such as the title chapter at -1, have no phrase.
        if (!info.isComposed() || info.getChapterIndex() < 0) {
            return null;
        }
        int chapterIndex = info.getChapterIndex();
        // FrontispiecePager adds one page to chapters with a non-empty name, e.g. 12 content pages
        // become 13, so the phrase lands on index 12.
        if (info.getPageIndex() != reader.getReaderController().getChapter(chapterIndex).getPageCount() - 1) {
            return null;
        }
        return dataSource.getChapterName(chapterIndex);
    }

    private void layoutOneLineDecor() {
        ovalImage.setImageResource(getOvalImageRes());
        int ovalMarginTop = dpToPx(105f);
        int ovalMarginLR = dpToPx(45f);
        // A square spanning the width minus 45dp per side; if 45dp is 135px on a 1080px page, the
        // oval is 810 by 810 and starts 105dp down.
        int ovalWidth = getWidth() - ovalMarginLR * 2;
        int ovalHeight = ovalWidth;
        ovalImage.layout(ovalMarginLR,
                ovalMarginTop,
                getWidth() - ovalMarginLR,
                ovalMarginTop + ovalHeight);

        labelImage.setImageResource(getLabelImageRes());
        int labelWidth = labelImage.getMeasuredWidth();
        int labelHeight = labelImage.getMeasuredHeight();
        int labelMarginLeft = (getWidth() - labelWidth) / 2;
        // The label is centred horizontally with its top 167dp above the page bottom, independent
        // of the oval's size.
        int labelMarginBottom = getHeight() - dpToPx(167f);
        labelImage.layout(labelMarginLeft,
                labelMarginBottom,
                labelMarginLeft + labelWidth,
                labelMarginBottom + labelHeight);
    }

    private void layoutOneLineText() {
        int quoteHeight = quoteText.getMeasuredHeight();
        // Text starts 34.5% down the oval; for an 810px oval at top 315 that is 315 + 279.45,
        // truncated to 594.
        int quoteTextTop = (int) (ovalImage.getTop() + ovalImage.getHeight() * 0.345f);
        int quoteMarginLR = dpToPx(30f);
        quoteText.setAlignment(Layout.Alignment.ALIGN_CENTER);
        quoteText.layout(quoteMarginLR,
                quoteTextTop,
                getWidth() - quoteMarginLR,
                quoteTextTop + quoteHeight);
    }

    private void layoutTwoLineText() {
        int quoteHeight = quoteText.getMeasuredHeight();
        // Two lines start at 27.6% of the oval instead; the same 810px oval at 315 gives a top of
        // 538.
        int quoteTextTop = (int) (ovalImage.getTop() + ovalImage.getHeight() * 0.276f);
        int quoteMarginLR = dpToPx(30f);
        quoteText.setAlignment(Layout.Alignment.ALIGN_CENTER);
        quoteText.layout(quoteMarginLR,
                quoteTextTop,
                getWidth() - quoteMarginLR,
                quoteTextTop + quoteHeight);
    }

    private void layoutThreeLineDecor() {
        ovalImage.setImageResource(getQuoteImageRes());
        // The image top sits 27dp above the bottom of the text's measured height, so it overlaps
        // the text's end and moves down as the text grows; this needs layoutFallbackText to have
        // placed the text first.
        int decorTop = quoteText.getTop() + quoteText.getMeasuredHeight() - dpToPx(27f);
        int decorMarginRight = dpToPx(32f);
        int decorWidth = ovalImage.getMeasuredWidth();
        int decorHeight = ovalImage.getMeasuredHeight();
        ovalImage.layout(getWidth() - decorMarginRight - decorWidth,
                decorTop,
                getWidth() - decorMarginRight,
                decorTop + decorHeight);

        labelImage.setImageResource(getLabelXImageRes());
        int labelWidth = labelImage.getMeasuredWidth();
        int labelHeight = labelImage.getMeasuredHeight();
        int labelMarginLeft = dpToPx(32f);
        int labelMarginTop = dpToPx(92f);
        labelImage.layout(labelMarginLeft,
                labelMarginTop,
                labelMarginLeft + labelWidth,
                labelMarginTop + labelHeight);
    }

    private void layoutFallbackText() {
        // Multiplying before dividing keeps integer precision: a 1334px page gives 275 and a
        // 1920px page gives 395.
        int quoteTextTop = 275 * getHeight() / 1334;
        int left = DisplayUtils.dip2px(getContext(), 32f);
        int right = DisplayUtils.dip2px(getContext(), 68f);
        // Text is left-aligned with top gravity and runs to the page bottom, with 32dp on the left
        // and 68dp on the right.
        quoteText.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        quoteText.setGravity(Gravity.TOP);
        quoteText.layout(left,
                quoteTextTop,
                getWidth() - right,
                getHeight());
    }

    private int getOvalImageRes() {
        // Background colour values 0 to 4 pick matching drawables and any other value falls back
        // to white; the three methods below use the same mapping for their images.
        switch (settings.getTheme().getBackgroundColor()) {
            case 0:
                return R.drawable.golden_phrase_oval_night;
            case 1:
                return R.drawable.golden_phrase_oval_white;
            case 2:
                return R.drawable.golden_phrase_oval_yellow;
            case 3:
                return R.drawable.golden_phrase_oval_blue;
            case 4:
                return R.drawable.golden_phrase_oval_black;
        }
        return R.drawable.golden_phrase_oval_white;
    }

    private int getLabelImageRes() {
        switch (settings.getTheme().getBackgroundColor()) {
            case 0:
                return R.drawable.golden_phrase_label_night;
            case 1:
                return R.drawable.golden_phrase_label_white;
            case 2:
                return R.drawable.golden_phrase_label_yellow;
            case 3:
                return R.drawable.golden_phrase_label_blue;
            case 4:
                return R.drawable.golden_phrase_label_black;
        }
        return R.drawable.golden_phrase_label_white;
    }

    private int getLabelXImageRes() {
        switch (settings.getTheme().getBackgroundColor()) {
            case 0:
                return R.drawable.golden_phrase_labelx_night;
            case 1:
                return R.drawable.golden_phrase_labelx_white;
            case 2:
                return R.drawable.golden_phrase_labelx_yellow;
            case 3:
                return R.drawable.golden_phrase_labelx_blue;
            case 4:
                return R.drawable.golden_phrase_labelx_black;
        }
        return R.drawable.golden_phrase_labelx_white;
    }

    private int getQuoteImageRes() {
        switch (settings.getTheme().getBackgroundColor()) {
            case 0:
                return R.drawable.golden_phrase_quote_night;
            case 1:
                return R.drawable.golden_phrase_quote_white;
            case 2:
                return R.drawable.golden_phrase_quote_yellow;
            case 3:
                return R.drawable.golden_phrase_quote_blue;
            case 4:
                return R.drawable.golden_phrase_quote_black;
        }
        return R.drawable.golden_phrase_quote_white;
    }
}
