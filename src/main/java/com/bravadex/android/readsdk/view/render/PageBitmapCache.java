package com.bravadex.android.readsdk.view.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps, for the last few pages, a copy of a region of the page bitmap (what lay under an overlay
 * before it was drawn), so that the region can be put back later.
 */
public class PageBitmapCache {

    private static final int MAX_PAGES = 3;

    private final Map<String, PageSlot> slots = new LinkedHashMap<String, PageSlot>(4, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PageSlot> eldest) {
            return size() > MAX_PAGES;
        }
    };

    public PageBitmapCache(ReaderSdk reader) {
    }

    private static String key(MarkInfo markInfo) {
        return markInfo.getChapterIndex() + ":" + markInfo.getPageIndex();
    }

    /**
     * Copies the rect of the page bitmap as the slot of that page.
     */
    public synchronized void update(Bitmap page, MarkInfo markInfo, Rect rect) {
        Bitmap copy = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(copy).drawBitmap(page, rect, new Rect(0, 0, rect.width(), rect.height()), null);
        slots.put(key(markInfo), new PageSlot(copy, new Rect(rect)));
    }

    public synchronized PageSlot getSlot(MarkInfo markInfo) {
        return slots.get(key(markInfo));
    }

    public synchronized Bitmap getBitmap(MarkInfo markInfo) {
        PageSlot slot = slots.get(key(markInfo));
        return slot == null ? null : slot.getBitmap();
    }

    public synchronized void clear() {
        slots.clear();
    }

    /**
     * A saved region: its pixels and where they lie on the page.
     */
    public static class PageSlot {
        private final Bitmap bitmap;
        private final Rect rect;

        PageSlot(Bitmap bitmap, Rect rect) {
            this.bitmap = bitmap;
            this.rect = rect;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Rect getRect() {
            return rect;
        }
    }
}
