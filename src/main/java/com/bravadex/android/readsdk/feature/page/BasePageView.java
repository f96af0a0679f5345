/*
 * Base for views that draw into a page bitmap instead of onto the screen. Subclasses add children
 * and lay them out. When the host reports a drawn page, onPageDrawn takes the last bounds reported
 * by a child as a one-shot clip, calls drawPage, then clears the clip. A DrawCallback installed in
 * the constructor records child bound changes, ignores layout and invalidate requests, and sends
 * timed callbacks to a main-thread Handler that is created on first use.
 */
package com.bravadex.android.readsdk.feature.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.widget.DrawCallback;
import com.bravadex.android.readsdk.widget.PageCanvasView;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;

/**
 * 可作为页面绘制参考的控件基类。
 */
public abstract class BasePageView extends PageCanvasView implements PageEventListener {
    private ReaderSdk host;
    /**
     * Bounds of the child whose bounds changed most recently, in page coordinates; the next
     * onPageDrawn consumes them.
     */
    private Rect highlightBounds;
    /**
     * Clip for the current draw only; it is set and cleared around drawPage.
     */
    private Rect clipBounds;

    public BasePageView(ReaderSdk host) {
        super(host.getContext());
        this.host = host;
        setDrawCallback(drawableCallback);
    }

    public ReaderSdk getHost() {
        return host;
    }

    protected int dpToPx(float dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    protected boolean hasClipBounds() {
        return clipBounds != null;
    }

    /**
     * 按需剪切后再绘制页面元素。
     */
    protected void drawClipped(Bitmap page) {
        // A new Canvas wraps the page bitmap so drawing writes straight into it, and save/restore
        // keeps the clip from outliving this call.
        final Canvas canvas = new Canvas(page);
        canvas.save();
        if (clipBounds != null) {
            canvas.clipRect(clipBounds);
        }
        draw(canvas);
        canvas.restore();
    }

    /**
     * 子类可重写本方法以绘制前景元素。
     */
    @Override
    public void drawPage(MarkInfo markInfo, Bitmap page) {
        drawClipped(page);
    }

    @Override
    public void onPageDrawn(MarkInfo markInfo, Bitmap page) {
        // Moving the pending bounds into the clip and nulling them means only the first draw after
        // a bounds change is clipped; later draws cover the whole view.
        clipBounds = highlightBounds;
        highlightBounds = null;
        drawPage(markInfo, page);
        // Reset after drawing, so hasClipBounds is true only while drawPage runs.
        clipBounds = null;
    }

    @Override
    public void onPageRecycled(MarkInfo markInfo) {

    }

    protected void notifySizeReady() {
        // The color scheme is set only once both dimensions are positive, so a zero-size view is
        // never passed to the host.
        if (getWidth() > 0 && getHeight() > 0) {
            host.setColorScheme(this);
        }
    }

    private DrawCallback drawableCallback = new DrawCallback() {
        private Handler handler;

        @Override
        public void onBoundsChanged(ReadSdkBaseView readSdkBaseView) {
            // The copy, not the child's bounds, is shifted by this view's left and top into page
            // coordinates, e.g. child bounds (10,0,110,40) in a view at (20,100) become
            // (30,100,130,140).
            final Rect rect = new Rect(readSdkBaseView.getBounds());
            rect.offset(getLeft(), getTop());
            highlightBounds = rect;
            notifySizeReady();
        }

        @Override
        public void requestLayout() {
        }

        @Override
        public void invalidate() {
        }

        // The Handler is always bound to the main looper, so posted runnables run on the UI thread
        // whichever thread posts them.
        private void ensureHandler() {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }

        @Override
        public void postCallback(Runnable r, long delayMs) {
            ensureHandler();
            handler.postDelayed(r, delayMs);
        }

        @Override
        public void removeCallbacks(Runnable r) {
            ensureHandler();
            handler.removeCallbacks(r);
        }

        @Override
        public int[] getDrawableState() {
            return BasePageView.this.getState();
        }
    };
}
