/*
 * Draws reader pages onto a pair of reusable bitmaps taken from BitmapManager and held in a
 * two-slot CycleLinkedList, whose cursor turnPage advances. drawPage and updateLayer hand their
 * work to ViewHost.updateContent as runnables. Drawing passes the target bitmap to each enabled
 * feature's page listener in list order. onPause and onResume toggle a flag that drops draw
 * requests while paused.
 */
package com.bravadex.android.readsdk.loader;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ViewHost;

import java.util.List;

public class DefaultPageLoader implements PageLoader {

    private final ViewHost mView;
    private final List<ReaderFeature> mLayers;
    private boolean mEnabled = true;
    private final CycleLinkedList<Bitmap> mBitmaps;

    public DefaultPageLoader(List<ReaderFeature> layers, ViewHost readView) {
        mLayers = layers;
        mView = readView;
        // Two slots match the two bitmaps getDefaultBitmaps returns, so the cursor alternates
        // between index 0 and 1.
        mBitmaps = new CycleLinkedList<Bitmap>(2);
        reloadBitmaps();
    }

    private void reloadBitmaps() {
        List<Bitmap> defaultBitmaps;
        try {
            defaultBitmaps = BitmapManager.getInstance().getDefaultBitmaps();
        } catch (OutOfMemoryError e) {
            mBitmaps.clear();
            System.gc();
            defaultBitmaps = null;
        }
        if (defaultBitmaps == null) {
            return;
        }
        mBitmaps.clear();
        mBitmaps.addAll(defaultBitmaps);
    }

    @Override
    public void drawPage(final MarkInfo markInfo, final Bitmap backgroundBitmp) {
        // The flag is checked when the request arrives, not when the posted runnable runs, so work
        // posted before onPause still draws.
        if (!mEnabled) {
            return;
        }
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("PAGE_LOADER", "request draw page at " + markInfo + ", on " + backgroundBitmp);
        }
        if (mView == null) {
            return;
        }
        mView.updateContent(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.DEBUG) {
                    SdkUtils.logTagged("PAGE_LOADER", "draw page at " + markInfo + ", on " + backgroundBitmp);
                }
                drawPageBitmap(markInfo, backgroundBitmp);
            }
        });
    }

    private void drawPageBitmap(MarkInfo markInfo, Bitmap backgroundBitmp) {
        // A recycled bitmap, such as one freed by BitmapManager's clear, is skipped rather than
        // drawn on.
        if (backgroundBitmp == null || backgroundBitmp.isRecycled()) {
            return;
        }
        for (ReaderFeature layer : mLayers) {
            if (!layer.isEnabled()) {
                continue;
            }
            PageEventListener pageListener = layer.getPageListener();
            if (pageListener != null) {
                pageListener.drawPage(markInfo, backgroundBitmp);
            }
        }
    }

    @Override
    public void updateLayer(final PageEventListener listener, final MarkInfo turnInfo, final Bitmap backgroundBitmp) {
        if (!mEnabled) {
            return;
        }
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("PAGE_LOADER", "request update layer by " + listener.getClass());
        }
        if (mView == null) {
            return;
        }
        mView.updateContent(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.DEBUG) {
                    SdkUtils.logTagged("PAGE_LOADER", "draw layer " + listener
                            + ", at " + turnInfo + ", on " + backgroundBitmp);
                }
                listener.onPageDrawn(turnInfo, backgroundBitmp);
            }
        });
        // Invalidation is requested right after posting, outside the runnable; drawPage does not
        // request it.
        mView.invalidateView();
    }

    @Override
    public void onResume() {
        mEnabled = true;
    }

    @Override
    public void onPause() {
        mEnabled = false;
    }

    @Override
    public void onDestroy() {
        // Drops only this loader's references; the bitmaps are not recycled here and stay tracked
        // by BitmapManager.
        mBitmaps.clear();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return mBitmaps.getCurrent();
    }

    @Override
    public Bitmap getPrevBitmap() {
        return mBitmaps.getPrev();
    }

    @Override
    public Bitmap getNextBitmap() {
        return mBitmaps.getNext();
    }

    @Override
    public void turnPage() {
        // Advances the cursor so the former next bitmap becomes current; with two slots, the
        // bitmaps swap roles on each turn.
        mBitmaps.next();
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("PAGE_LOADER", "turn Page to Next. Current Now " + getCurrentBitmap());
        }
    }
}
