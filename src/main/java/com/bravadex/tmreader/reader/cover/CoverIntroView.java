/*
 * Draws a book's cover page inside the reader and opens a full-screen dialog with the full
 * description when the cover's "see more" label is tapped. The cover page is the page whose
 * chapter index is -1. For that page, drawPage works out the cover image height and lays out the
 * title, author, up to two info lines and the intro, each placed below the previous one. It then
 * paints the cover image and divider lines straight onto the page bitmap and renders the child
 * text views over them. The image loader's bitmap cache is read on every draw, and a finished load
 * triggers a repagination so the page is drawn again.
 */
package com.bravadex.tmreader.reader.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.readsdk.widget.TextLayoutUtils;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper.UTRecordApi;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Page view that is shown only on the cover page and hidden on every other page. Child text views
 * are positioned by hand in drawPage rather than in onLayout.
 */
public class CoverIntroView extends BasePageView {

    /**
     * The view can only be created here, wrapped in a PageFeature so the host can register it.
     */
    public static ReaderFeature create(ReaderSdk host, PayBookInfo bookInfo,
                                       ReaderDisplayManager settings) {
        final CoverIntroView coverView = new CoverIntroView(host, bookInfo, settings);
        return new PageFeature(host, coverView);
    }

    private final PayBookInfo bookInfo;
    private final ReaderDisplayManager settings;
    /**
     * Default side margin for the text views and dividers, 32dp.
     */
    private final int horizontalMargin;
    /**
     * Wider side margin, 44dp, used when the title wraps and for an info line that is shown alone.
     */
    private final int narrowMargin;

    private final Paint paint;
    private final TextLayoutView titleView;
    private final TextLayoutView authorView;
    private final TextLayoutView infoLineOneView;
    private final TextLayoutView infoLineTwoView;
    private final TextLayoutView introView;
    private final TextLayoutView seeMoreView;

    /**
     * Bottom edge of the cover area in pixels, computed by updateCoverHeight on each draw. The
     * title, and through it every view below the title, is positioned from this value.
     */
    private int coverHeight;

    private CoverIntroView(ReaderSdk host, PayBookInfo bookInfo,
                           ReaderDisplayManager settings) {
        super(host);
        this.bookInfo = bookInfo;
        this.settings = settings;
        Context context = host.getContext();
        horizontalMargin = DisplayUtils.dip2px(context, 32);
        narrowMargin = DisplayUtils.dip2px(context, 44);
        paint = new Paint();
        paint.setAntiAlias(true);
        titleView = new TextLayoutView(context);
        setupTitle();
        authorView = new TextLayoutView(context);
        setupAuthor();
        infoLineOneView = new TextLayoutView(context);
        infoLineTwoView = new TextLayoutView(context);
        setupInfoLines();
        introView = new TextLayoutView(context);
        setupIntro();
        seeMoreView = new TextLayoutView(context);
        setupSeeMore();
    }

    private void setupTitle() {
        titleView.setText(bookInfo.getBookName());
        titleView.setTextSize(28);
        titleView.setTypeface(ReaderFontLoader.getSongtiTypeface());
        addChildView(titleView);
    }

    private void setupAuthor() {
        // Appends the character 著 after the author name.
        authorView.setText(bookInfo.getAuthorName() + " 著");
        authorView.setTextSize(14);
        authorView.setTypeface(ReaderFontLoader.getSongtiTypeface());
        addChildView(authorView);
    }

    private void setupInfoLines() {
        infoLineOneView.setLineSpacing(0, 1.5f);
        infoLineOneView.setLetterSpacing(0.1f);
        infoLineOneView.setTypeface(ReaderFontLoader.getSongtiTypeface());
        infoLineTwoView.setLineSpacing(0, 1.5f);
        infoLineTwoView.setLetterSpacing(0.1f);
        infoLineTwoView.setTypeface(ReaderFontLoader.getSongtiTypeface());
        addChildView(infoLineOneView);
        addChildView(infoLineTwoView);
    }

    private void setupIntro() {
        introView.setText(bookInfo.getDescription());
        introView.setTextSize(16);
        introView.setSingleLine(false);
        introView.setGravity(Gravity.TOP);
        introView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        introView.setLineSpacing(0, 1.5f);
        introView.setLetterSpacing(0.1f);
        addChildView(introView);
    }

    private void setupSeeMore() {
        seeMoreView.setOnClickListener(new ReadSdkBaseView.OnClickListener() {
            @Override
            public void onClick(ReadSdkBaseView view) {
                if (ClickUtils.isValidClick()) {
                    showIntroDialog();
                }
            }
        });
        // Bottom gravity keeps the label's text on the same baseline as the intro's last line,
        // because the view is given 12dp of extra height above the text.
        seeMoreView.setGravity(Gravity.BOTTOM);
        seeMoreView.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        seeMoreView.setTextSkewX(-0.2f);
        seeMoreView.setTextSize(16);
        addChildView(seeMoreView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Override to avoid unnecessary layout logic.
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Bounds always cover the whole page, from the origin to the new width and height.
        setBounds(0, 0, w, h);
    }

    @Override
    public void drawPage(MarkInfo pageIndex, Bitmap viewBmp) {
        // Only the page with chapter index -1 is the cover; on other pages this view and the label
        // it positions are hidden, and nothing is drawn.
        if (pageIndex.getChapterIndex() != -1) {
            setVisible(false);
            seeMoreView.setVisible(false);
            return;
        }
        // The order matters: the title depends on coverHeight, the author on the title's bottom,
        // and the info lines and intro on the author's bottom.
        updateCoverHeight();
        setVisible(true);
        seeMoreView.setVisible(true);
        layoutTitle();
        layoutAuthor();
        layoutInfoLines();
        layoutIntro();
        applyTextColors();
        // When the draw is clipped, only the child views are redrawn, so the cover and dividers
        // already on the bitmap are kept.
        if (!hasClipBounds()) {
            // Only draw cover and separating lines on the whole page.
            Canvas canvas = new Canvas(viewBmp);
            drawCover(canvas);
            drawDividers(canvas);
        }
        drawClipped(viewBmp);
    }

    @Override
    public void onPageRecycled(MarkInfo pageIndex) {
        // Visibility is restored to match the page the view is reused for, the same rule drawPage
        // applies.
        if (pageIndex.getChapterIndex() == -1) {
            setVisible(true);
            seeMoreView.setVisible(true);
        } else {
            setVisible(false);
            seeMoreView.setVisible(false);
        }
    }

    private void applyTextColors() {
        // The title takes the value of getFooterSize as its color, and the other texts take
        // getFontSize. The label's background is set to the page background so it hides the intro
        // text behind it.
        final ReaderSettings2 settings2 = getHost().getSettings();
        final int pageTitleTextColor = settings2.getFooterSize();
        titleView.setTextColor(pageTitleTextColor);
        final int pageTextColor = settings2.getFontSize();
        authorView.setTextColor(pageTextColor);
        infoLineOneView.setTextColor(pageTextColor);
        infoLineTwoView.setTextColor(pageTextColor);
        introView.setTextColor(pageTextColor);
        seeMoreView.setBackgroundColor(settings2.getBgColor());
    }

    /**
     * ratio holds the cover's width/height ratio. When the bitmap is not cached
     * yet, 1.6 is used and a load starts. A successful load repaginates, so the page is drawn
     * again with the real ratio.
     */
    private void updateCoverHeight() {
        Bitmap cover = ImageLoader.getInstance().getBitmap(bookInfo.getCoverUrl());
        float ratio;
        if (cover == null || cover.isRecycled()) {
            // Default cover ratio is 1.6
            ratio = 1.6f;
            // Try to load
            ImageLoader.getInstance().load(bookInfo.getCoverUrl(), new LoadCallback() {
                @Override
                public void onComplete(Object key, LoadResult result) {
                    if (result != null && result.success) {
                        getHost().repaginate();
                    }
                }
            });
        } else {
            // Real width/height ratio of the cached bitmap.
            ratio = 1.0f * cover.getWidth() / cover.getHeight();
        }
        // Example: on a page 1080px wide with the default ratio 1.6 and a density of 3, 1080/1.6 =
        // 675 and 36dp = 108, so coverHeight = 567.
        coverHeight = (int) (getWidth() / ratio) - dpToPx(36);
    }

    private void drawCover(Canvas canvas) {
        Bitmap cover = ImageLoader.getInstance().getBitmap(bookInfo.getCoverUrl());
        Context context = getContext();
        // The bitmap is drawn starting 36dp above the page top. Its drawn height is coverHeight +
        // 36dp, which is width/ratio, so the image keeps its aspect ratio at full width.
        int coverTop = -DisplayUtils.dip2px(context, 36);
        int height = DisplayUtils.dip2px(context, 125);
        int hMargin = DisplayUtils.dip2px(context, 10);
        int rectCornerRadius = DisplayUtils.dip2px(context, 8);

        // Rounded rectangle spanning the lower half of the cover area, inset 10dp on each side. It
        // is clipped out, so neither the cover nor the gradient is painted inside it.
        Path rect = new Path();
        rect.addRoundRect(hMargin, coverHeight / 2f,
                getWidth() - hMargin, coverHeight, rectCornerRadius, rectCornerRadius, Path.Direction.CCW);
        canvas.save();
        canvas.clipPath(rect, Region.Op.DIFFERENCE);
        if (cover == null || cover.isRecycled()) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.miaodu_cover_default));
            // In night mode the cover or placeholder is drawn at alpha 76, about 30% opacity.
            if (settings.isNightMode()) {
                paint.setAlpha(76);
            } else {
                paint.setAlpha(255);
            }
            canvas.drawRect(0, 0, getWidth(), coverHeight, paint);
        } else {
            if (settings.isNightMode()) {
                paint.setAlpha(76);
            } else {
                paint.setAlpha(255);
            }
            canvas.drawBitmap(cover, null, new Rect(0, coverTop, getWidth(), coverHeight), paint);
        }

        // Alpha is reset so the gradient is drawn fully opaque whatever mode drew the cover.
        paint.setAlpha(255);
        int color = getHost().getSettings().getBgColor();
        // Fades from transparent to the page background color over the bottom 125dp of the cover
        // area, blending the image into the page.
        LinearGradient shader = new LinearGradient(0, coverHeight - height,
                0, coverHeight, 0x00000000, color, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(0, coverHeight - height, getWidth(), coverHeight, paint);
        // The shader is cleared so later drawing with the same shared paint, such as the dividers,
        // uses a plain color.
        paint.setShader(null);
        canvas.restore();
    }

    private void layoutTitle() {
        int offsetFromCenter = DisplayUtils.dip2px(getContext(), 36);

        int hMargin = horizontalMargin;
        // The title's measured single-line width plus both margins is compared against the page
        // width.
        if (titleView.measureTextWidth() + hMargin + hMargin > getWidth()) {
            // Too wide for one line: wrap the text and use the narrower margin
            titleView.setSingleLine(false);
            hMargin = narrowMargin;
        }
        int endY = coverHeight / 2 + offsetFromCenter;
        // The first layout with zero height lets the view measure its height at this width. The
        // second layout applies that height.
        titleView.layout(hMargin, endY, getWidth() - hMargin, endY);
        int height = titleView.getMeasuredHeight();
        titleView.layout(hMargin, endY, getWidth() - hMargin, endY + height);
    }

    private void layoutAuthor() {
        int expectHeight = DisplayUtils.dip2px(getContext(), 12);
        final int top = titleView.getBottom() + expectHeight;
        authorView.layout(horizontalMargin, top, getWidth() - horizontalMargin, top);
        int h = authorView.getMeasuredHeight();
        authorView.layout(horizontalMargin, top, getWidth() - horizontalMargin, top + h);
    }

    private void layoutInfoLines() {
        final String infoLineOne = bookInfo.getInfoLineOne();
        final String infoLineTwo = bookInfo.getInfoLineTwo();
        // The info block starts 43dp below the author and is 56dp tall, so it sits between the two
        // divider pairs at 28dp and 111dp below the author.
        final int infoLineTop = authorView.getBottom() + DisplayUtils.dip2px(getContext(), 43);
        final int infoLineHeight = DisplayUtils.dip2px(getContext(), 56);
        // Assumes that the whole height is 56dp
        final int infoLineBottom = infoLineTop + infoLineHeight;
        // Midpoint of the block, where line one ends and line two begins. Example: a top of 200px
        // and a height of 168px give a bottom of 368 and a midpoint of 284.
        final int lineGap = (infoLineBottom + infoLineTop) / 2;
        // If either line is empty, the other one is shown alone in the first view, wrapped to at
        // most two lines across the whole block. The second view keeps whatever it held before.
        if (TextUtils.isEmpty(infoLineOne) || TextUtils.isEmpty(infoLineTwo)) {
            infoLineOneView.setText(TextUtils.isEmpty(infoLineOne) ? infoLineTwo : infoLineOne);
            layoutWrappedText(infoLineOneView, infoLineTop, infoLineBottom);
            return;
        }
        // There are infoLineOne and infoLineTwo, separate the lines, each
        // occupying 28dp.
        infoLineOneView.setText(infoLineOne);
        float size1 = layoutFittedText(infoLineOneView, infoLineTop, lineGap);
        infoLineTwoView.setText(infoLineTwo);
        float size2 = layoutFittedText(infoLineTwoView, lineGap, infoLineBottom);
        // Normalize the text size
        infoLineOneView.setTextSize(Math.min(size1, size2));
        infoLineTwoView.setTextSize(Math.min(size1, size2));
    }

    /**
     * Shrinks single-line text in half-point steps from 16, stopping at the first size whose
     * measured width fits between the default margins. Example: 16, 15.5 and 15 are too wide, so
     * 14.5 is returned.
     */
    private float layoutFittedText(TextLayoutView textView, int top, int bottom) {
        final int availableWidth = getWidth() - horizontalMargin * 2;
        textView.setSingleLine(true);
        final int maxSize = 16;
        final float minSize = 1f;
        float currentSize = maxSize;
        while (currentSize >= minSize) {
            textView.setTextSize(currentSize);
            if (textView.getMeasuredWidth() < availableWidth) {
                break;
            }
            currentSize -= 0.5f;
        }
        textView.layout(horizontalMargin, top, getWidth() - horizontalMargin, bottom);
        return currentSize;
    }

    private void layoutWrappedText(TextLayoutView textView, int top, int bottom) {
        textView.setSingleLine(false);
        // Laid out before the sizing loop, so getLineCount reflects the wrap width of the narrower
        // margin.
        textView.layout(narrowMargin, top, getWidth() - narrowMargin, bottom);
        final int maxSize = 16;
        final float minSize = 1f;
        float currentSize = maxSize;
        while (currentSize >= minSize) {
            textView.setTextSize(currentSize);
            // Stops at the largest size, in half-point steps from 16, that needs at most two
            // lines.
            if (textView.getLineCount() <= 2) {
                break;
            }
            currentSize -= 0.5f;
        }
    }

    private void drawDividers(Canvas canvas) {
        final int firstSectionDividerTop = authorView.getBottom()
                + DisplayUtils.dip2px(getContext(), 28);
        final int dividerHeight = DisplayUtils.dip2px(getContext(), 3);
        final int firstSectionHeight = DisplayUtils.dip2px(getContext(), 83);
        final int secondSectionDividerTop = firstSectionDividerTop + firstSectionHeight;
        int[] yList = new int[]{firstSectionDividerTop, firstSectionDividerTop + dividerHeight,
                secondSectionDividerTop, secondSectionDividerTop + dividerHeight};
        paint.setStrokeWidth(1);
        final int color = getHost().getSettings().getFontSize();
        // Keeps the RGB of the getFontSize color and forces alpha to 0x26, about 15% opacity.
        paint.setColor(0x26000000 | (color & 0x00ffffff));
        for (int y : yList) {
            canvas.drawLine(horizontalMargin, y, getWidth() - horizontalMargin, y, paint);
        }
    }

    private void layoutIntro() {
        // The intro starts 138dp below the author, just under the second divider pair, and stops
        // 65dp above the page bottom.
        final int top = authorView.getBottom() + DisplayUtils.dip2px(getContext(), 138);
        final int bottomToPageBottom = DisplayUtils.dip2px(getContext(), 65);

        final int bottom = getHeight() - bottomToPageBottom;
        // The full description is set again on every draw, because a previous pass may have
        // replaced it with a shortened version.
        introView.setText(bookInfo.getDescription());
        introView.layout(horizontalMargin, top, getWidth() - horizontalMargin, bottom);

        seeMoreView.setText(R.string.see_more_info);
        // Reserve extra place for see more label.
        final int reservedWidth = seeMoreView.getMeasuredWidth()
                + DisplayUtils.dip2px(getContext(), 20);
        // Shortens the laid-out text so that its last line leaves room for the label plus 20dp.
        String str = TextLayoutUtils.ellipsize(introView, introView.getWidth() - reservedWidth);
        // If the shortened text equals the original, the whole description already fits and no
        // label is needed.
        if (TextUtils.equals(str, introView.getText())) {
            // No need to display see more label as the layout text is equal to
            // the original one.
            seeMoreView.setVisible(false);
        } else {
            introView.setText(str);
            seeMoreView.setVisible(true);
            final ThemePalette palette = settings.getTheme();
            seeMoreView.setTextColor(ContextCompat.getColor(getContext(), palette.getTextColor()));
            final int seeMoreX = getWidth() - horizontalMargin;
            final int seeMoreY = top + introView.getMeasuredHeight();
            final int seeMoreOffset = DisplayUtils.dip2px(getContext(), 12);
            final int seeMoreHeight = seeMoreView.getMeasuredHeight() + seeMoreOffset;
            // The label's bottom is at top plus the intro's measured height, which is the intro's
            // last line. It extends its text height plus 12dp upward and covers the right end of
            // that line.
            final int seeMoreTop = seeMoreY - seeMoreOffset - seeMoreView.getMeasuredHeight();
            final int seeMoreBottom = seeMoreTop + seeMoreView.getMeasuredHeight()
                    + seeMoreOffset;
            final int seeMoreLeft = getWidth() - horizontalMargin - reservedWidth;
            seeMoreView.layout(seeMoreLeft, seeMoreHeight, seeMoreX, seeMoreHeight);
            seeMoreView.layout(seeMoreLeft, seeMoreTop, seeMoreX, seeMoreBottom);
        }
    }

    private void showIntroDialog() {
        logSeeMoreClick();
        final View contentView = createIntroView();
        final IntroDialog dialog = new IntroDialog(
                getContext(), contentView, settings.isNightMode());
        dialog.show();
    }

    private View createIntroView() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.miaodu_introduce_layout, null);
        TextView titleView = (TextView) root.findViewById(R.id.title);
        TextView introduceView = (TextView) root.findViewById(R.id.introduce);
        final ImageView topShadow = (ImageView) root.findViewById(R.id.top_shadow);
        ImageView bottomShadow = (ImageView) root.findViewById(R.id.bottom_shadow);
        NestedScrollView scrollView = (NestedScrollView) root.findViewById(R.id.scroll);

        introduceView.setText(bookInfo.getDescription());

        final ReaderSettings2 readerSettings2 = getHost().getSettings();
        final int bgColor = readerSettings2.getBgColor();
        TintUtils.setBackgroundTintColor(root, bgColor);
        TintUtils.setImageTintColor(topShadow, bgColor);
        TintUtils.setImageTintColor(bottomShadow, bgColor);

        final int pageTitleTextColor = readerSettings2.getFooterSize();
        final Typeface typeface = ReaderFontLoader.getSongtiTypeface();
        titleView.setTextColor(pageTitleTextColor);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        final int pageTextColor = readerSettings2.getFontSize();
        introduceView.setTextColor(pageTextColor);

        // The top shadow starts fully transparent because the content starts unscrolled.
        topShadow.setImageAlpha(0);
        final int fadeOffset = DisplayUtils.dip2px(getContext(), 68);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha grows linearly with scroll until 68dp. Example: a fadeOffset of 204px and
                // a scrollY of 102 give 255 * 102 / 204 = 127.
                if (scrollY < fadeOffset) {
                    topShadow.setImageAlpha(255 * scrollY / fadeOffset);
                } else {
                    topShadow.setImageAlpha(255);
                }
            }
        });
        return root;
    }

    private void logSeeMoreClick() {
        Map<String, String> values = new HashMap<>(8);
        values.put("book_id", bookInfo.getBookId());
        // Records the tap with the book id under the reader page's event name.
        UTRecordApi.recordEventWithParams("page_miaodu_reader",
                "page_miaodu_book_cover_seemore_clk", values);
    }
}
