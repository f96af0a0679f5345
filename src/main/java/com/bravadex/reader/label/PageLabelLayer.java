/*
 * Draws label icons onto page bitmaps and keeps one bitmap cache per slot for the page region
 * under an icon. Both drawPage and onPageDrawn go through drawLabel. The attached flag, switched
 * by show and hide, decides whether cached content or the icon is painted.
 */
package com.bravadex.reader.label;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.PageEventAdapter;
import com.bravadex.android.readsdk.view.render.PageBitmapCache;

public class PageLabelLayer extends PageEventAdapter {
    /**
     * Indexed by slot number 0 to 2, matching the bounds and icons in LabelStyle.
     */
    private PageBitmapCache[] labelDrawers = new PageBitmapCache[3];
    private final LabelContract.LabelModel labelModel;
    private boolean attached;
    private final LabelStyle labelStyle;

    public PageLabelLayer(ReaderSdk reader, LabelContract.LabelModel labelModel, LabelStyle labelStyle) {
        super(reader);
        this.labelModel = labelModel;
        for (int i = 0; i < labelDrawers.length; i++) {
            labelDrawers[i] = new PageBitmapCache(reader);
        }
        this.labelStyle = labelStyle;
    }

    public void show() {
        attached = true;
        if (hasSelectedSlot()) {
            registerListener();
        }
    }

    public void hide() {
        attached = false;
        if (hasSelectedSlot()) {
            registerListener();
        }
    }

    private boolean hasSelectedSlot() {
        return labelModel.getSelectedIndex() != -1;
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap pageBitmap) {
        drawLabel(markInfo, pageBitmap, false);
    }

    @Override
    public void onPageDrawn(MarkInfo markInfo, Bitmap pageBitmap) {
        drawLabel(markInfo, pageBitmap, true);
    }

    @SuppressLint("CheckResult")
    private void drawLabel(MarkInfo markInfo, Bitmap pageBitmap, boolean pageDrawn) {
        if (!markInfo.isComposed()) {
            return;
        }
        int slot = labelModel.findSlot(markInfo.getChapterIndex(), markInfo.getPageIndex());
        if (slot != -1) {
            Rect labelRect = labelStyle.getLabelBounds(slot);
            Canvas canvas = new Canvas(pageBitmap);
            // While attached, the cached bitmap for this page, if the cache holds one, is drawn
            // into the label rectangle instead of the icon.
            if (attached) {
                Bitmap labelBitmap = labelDrawers[slot].getBitmap(markInfo);
                if (labelBitmap != null) {
                    canvas.drawBitmap(labelBitmap, null, labelRect, null);
                }
            } else {
                // Otherwise the cache is updated before the icon is painted, so it receives the
                // page pixels without the icon; during onPageDrawn this happens only when nothing
                // is cached yet.
                if (labelDrawers[slot].getBitmap(markInfo) == null || !pageDrawn) {
                    // Clips the rectangle to the bitmap; if the result is empty, for example a
                    // slot lying outside a narrow bitmap, the update is skipped.
                    labelRect.intersect(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());
                    if (!labelRect.isEmpty()) {
                        labelDrawers[slot].update(pageBitmap, markInfo, labelRect);
                    }
                }
                Drawable icon = getSlotDrawable(slot);
                icon.setBounds(labelRect);
                icon.draw(canvas);
            }
        } else {
            // A page without a label has each cache's stored region for that page drawn back at
            // its stored rectangle.
            for (PageBitmapCache drawer : labelDrawers) {
                PageBitmapCache.PageSlot pageSlot = drawer.getSlot(markInfo);
                if (pageSlot != null) {
                    Canvas canvas = new Canvas(pageBitmap);
                    canvas.drawBitmap(pageSlot.getBitmap(), null,
                            pageSlot.getRect(), null);
                }
            }
        }
    }

    private Drawable getSlotDrawable(int slot) {
        // Resolves the day or night icon for the slot from the style's current night flag.
        int iconRes = labelStyle.getIconRes(slot);
        return ContextCompat.getDrawable(getReader().getContext(), iconRes);
    }

    public void clearCache() {
        for (PageBitmapCache drawer : labelDrawers) {
            drawer.clear();
        }
    }

}
