/*
 * Draws a note-count badge centred in a strip along the bottom of each rendered page, and opens
 * the note list when the badge is tapped. Whether to show the badge, and its count, come from
 * NoteCountSource for the chapter and page in each MarkInfo. drawMark sets the text, lays out and
 * shows the two child views, and then lets the base class draw them into the page bitmap. A
 * PageBitmapCache keeps one region per page. The useCachedImage flag, set by onPageDrawn and
 * cleared by the next drawPage, decides whether that region is painted back or handed to the cache
 * again.
 */
package com.bravadex.reader.note.count;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.view.render.PageBitmapCache;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.note.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 任意页笔记标识组件，既展示笔记数量，又可以通过点击它打开笔记列表。
 */
public class NoteMarkView extends BasePageView {

    /**
     * Visible badge text; its measured size drives the frames of both children.
     */
    private final TextLayoutView countView;
    /**
     * Has no text set here; it only carries the click listener and is framed larger than
     * countView, so the tap area surrounds the badge.
     */
    private final TextLayoutView noteButton;
    private final NoteCountSource noteSource;
    private final PageBitmapCache noteImageCache;
    private Drawable buttonBackground;
    private final Context context;
    /**
     * True only between onPageDrawn and the next drawPage, so only that one draw may reuse the
     * cached badge region.
     */
    private boolean useCachedImage;

    public NoteMarkView(ReaderSdk reader, NoteCountSource source) {
        super(reader);
        context = reader.getContext();
        noteSource = source;
        noteImageCache = new PageBitmapCache(reader);
        countView = new TextLayoutView(reader.getContext());
        noteButton = new TextLayoutView(reader.getContext());
        addChild(countView);
        addChild(noteButton);
        noteButton.setOnClickListener(new ReadSdkBaseView.OnClickListener() {
            @Override
            public void onClick(ReadSdkBaseView readSdkBaseView) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                // Uses the controller's current chapter and page rather than any MarkInfo, so the
                // list opened is for the page the reader is on.
                ReadController controller = getHost().getReaderController().getController();
                noteSource.openNotes(getContext(), controller.getChapterIndex(),
                        controller.getPageIndex());
                ReaderStats.logPublicNotes();
            }
        });
        buttonBackground = ContextCompat.getDrawable(context, R.drawable.page_note_button_bg);
        // Starts with the zero-count text; drawMark replaces it with the real count before the
        // badge is ever made visible.
        setNoteCount(0);
    }

    /**
     * The tinted drawable replaces buttonBackground, so each later call tints the result of the
     * previous one; only countView gets the background and the text colour.
     */
    public void applyTheme(ThemePalette theme) {
        buttonBackground = TintUtils.tintDrawableColor(buttonBackground,
                ContextCompat.getColor(context, theme.getLinkColor()));
        countView.setBackground(buttonBackground);
        countView.setTextColor(ContextCompat.getColor(context, theme.getAccentColor()));
    }

    public void refreshNoteMark() {
        super.notifySizeReady();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Frames this view as a full-width strip at the bottom of the page, with the settings'
        // getPaddingRight value, converted from dp, as its height. Example: height 1920 and 24 dp
        // at density 2 give a frame starting at y 1872 with height 48. Nothing is framed while
        // settings are null.
        ReaderSettings2 settings = getHost().getSettings();
        if (settings != null) {
            setFrame(0, height - dpToPx(settings.getPaddingRight()), width,
                    dpToPx(settings.getPaddingRight()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-centres the badge only when the layout changes; drawMark calls layoutMarks itself
        // after each new count.
        if (changed) {
            layoutMarks();
        }
    }

    /**
     * Centres countView with 15 dp of extra width and 6 dp of extra height, then frames noteButton
     * 20 dp beyond it on every side. Example at density 2: 40x20 measured text gives a 70x32
     * badge. In a 1080x48 strip the badge sits at left 505 and top 8, and the button spans 150x112
     * from (465, -32).
     */
    private void layoutMarks() {
        // While the badge has no text, the earlier frames are left unchanged.
        if (TextUtils.isEmpty(countView.getText())) {
            return;
        }

        int width = countView.getMeasuredWidth() + DisplayUtils.dip2px(context, 15);
        int height = countView.getMeasuredHeight() + DisplayUtils.dip2px(context, 6);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        countView.setFrame(left, top, width, height);
        int extend = DisplayUtils.dip2px(context, 20);
        noteButton
                .setFrame(left - extend, top - extend, width + extend * 2, height + extend * 2);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap bitmap) {
        // The flag is consumed here, so a later draw without a new onPageDrawn refreshes the cache
        // instead of reusing it.
        drawMark(markInfo, bitmap, useCachedImage);
        useCachedImage = false;
    }

    // 页面被重新绘制后，下一次绘制时直接使用缓存的图像绘制计数标记。
    @Override
    public void onPageDrawn(MarkInfo markInfo, Bitmap bitmap) {
        useCachedImage = true;
        super.onPageDrawn(markInfo, bitmap);
    }

    @SuppressLint("CheckResult")
    private void drawMark(MarkInfo markInfo, Bitmap bitmap, boolean allowCachedImage) {
        // Both children start hidden, so every early return leaves the badge undrawn; only the
        // count > 0 path makes them visible.
        countView.setVisible(false);
        noteButton.setVisible(false);

        if (!markInfo.isComposed()) {
            drawCachedImage(markInfo, bitmap, allowCachedImage); // 分页还未完成时，直接使用缓存的图像就可以了。
            return;
        }

        if (!noteSource.hasNotes(markInfo.getChapterIndex(), markInfo.getPageIndex())) {
            drawCachedImage(markInfo, bitmap, allowCachedImage); // 没有笔记时，直接使用缓存的图像绘制
            return;
        }

        int count = noteSource
                .getNoteCount(markInfo.getChapterIndex(), markInfo.getPageIndex());
        if (count > 0) {
            setNoteCount(count);
            layoutMarks();
            countView.setVisible(true);
            noteButton.setVisible(true);
            // When reuse is allowed and this page already has a slot, that region is painted back.
            // Otherwise the badge region of the current bitmap is handed to the cache.
            if (allowCachedImage && noteImageCache.getSlot(markInfo) != null) {
                drawCachedImage(markInfo, bitmap, true);
            } else {
                // countView bounds are relative to this view, so they are shifted by its left and
                // top into bitmap coordinates and then clipped to the bitmap. Example: bounds
                // (505, 8)-(575, 40) with this view at top 1872 become (505, 1880)-(575, 1912).
                // The boolean result of intersect goes unused, which the CheckResult suppression
                // covers, and isEmpty catches a region that lies wholly outside the bitmap.
                Rect r = new Rect(countView.getBounds());
                r.offset(getLeft(), getTop());
                r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                if (!r.isEmpty()) {
                    noteImageCache.update(bitmap, markInfo, r);
                }
            }
            // Draws the now visible children into the page bitmap through the base class.
            super.drawPage(markInfo, bitmap);
        } else {
            drawCachedImage(markInfo, bitmap, allowCachedImage);
        }
    }

    private void drawCachedImage(MarkInfo markInfo, Bitmap bitmap, boolean allowCachedImage) {
        // Does nothing when reuse is not allowed or the page has no slot; otherwise the whole
        // cached bitmap is scaled into the slot's rectangle on the page bitmap.
        if (allowCachedImage) {
            PageBitmapCache.PageSlot noteSlot = noteImageCache.getSlot(markInfo);
            if (noteSlot != null) {
                Bitmap img = noteSlot.getBitmap();
                Rect src = noteSlot.getRect();
                new Canvas(bitmap).drawBitmap(img, null, src, null);
            }
        }
    }

    private void setNoteCount(int count) {
        countView.setText(context.getString(R.string.note_count, count));
    }

    @Override
    public void onPageRecycled(MarkInfo markInfo) {
        countView.setVisible(false);
        noteButton.setVisible(false);

        // 如果不能确定已经渲染了文字，则隐藏计数部分。
        if (!markInfo.isComposed()) {
            return;
        }

        // 没有笔记时，也不显示计数部分。
        if (!noteSource.hasNotes(markInfo.getChapterIndex(), markInfo.getPageIndex())) {
            return;
        }

        int count = noteSource
                .getNoteCount(markInfo.getChapterIndex(), markInfo.getPageIndex());
        // 大于0条时，才显示计数部分。
        if (count > 0) {
            countView.setVisible(true);
            noteButton.setVisible(true);
        }
    }
}
