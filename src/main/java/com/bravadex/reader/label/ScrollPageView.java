/*
 * Draws the pull-down effect on the reader's render surface. While a pull is active, the current
 * page is drawn shifted down by the scroll offset, and the gap above it shows a label panel.
 * AddLabelView renders that panel into a bitmap, which is uploaded as a texture every frame.
 * scrollOffset is the shared state: gesture calls write it and onBeforeDraw reads it, both through
 * synchronized methods, and -1 means no pull is shown. Releasing or cancelling starts a
 * ValueAnimator that carries the offset back to 0, after which the label layer is hidden.
 */
package com.bravadex.reader.label;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.animation.DecelerateInterpolator;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.SurfaceAdapter;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.DrawableSprite;
import com.bravadex.android.readsdk.view.render.PageGeometry;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;
import com.bravadex.android.readsdk.view.render.TextureSprite;
import com.bravadex.tmreader.reader.label.R;

public class ScrollPageView extends SurfaceAdapter {

    private final Context context;
    private final PageLabelLayer pageCache;
    private final Bitmap pageBitmap;
    private final AddLabelView pageRenderer;
    private final LabelContract.LabelModel readState;
    private final LabelStyle labelLayout;
    private final RectF bounds = new RectF();
    private final QuadBuffers paint;
    private float maxOffset;
    private float scrollOffset = -1; // 滚动位移
    private int viewWidth;
    private int viewHeight;
    private final PageGeometry clipRect = new PageGeometry();
    private TextureSprite bitmapCanvas;
    private boolean hasLabel;
    private DrawableSprite labelDrawable;
    private ValueAnimator reboundAnimator;

    public ScrollPageView(final ReaderSdk readerSdk, ViewHost host, PageLabelLayer cache,
            LabelContract.LabelModel state, LabelStyle layout) {
        super(host);
        context = readerSdk.getContext();
        pageCache = cache;
        readState = state;
        labelLayout = layout;
        // The bitmap is as wide as the smaller screen dimension and as tall as the style's text
        // bottom. ARGB_4444 stores two bytes per pixel.
        int width = SdkUtils.getMinScreenSize(readerSdk.getContext());
        int height = layout.getTextBottom();
        pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        pageRenderer = new AddLabelView(readerSdk.getContext(), state, layout);
        pageRenderer.setFrame(0, 0, width, height);

        paint = new QuadBuffers();
    }

    public void setNightMode(boolean night) {
        pageRenderer.applyNightMode(night);
        int bgColor = ContextCompat.getColor(context, night ? R.color
                .reader_add_label_background_night : R.color.reader_add_label_background_day);
        paint.setColor(bgColor);
    }

    public synchronized void startScroll() {
        // The offset is set to zero rather than -1, so onBeforeDraw starts drawing the shifted
        // page on the next frame.
        scrollOffset = 0f;
        pageRenderer.show();
        updateLabel();
    }

    private void updateLabel() {
        int selecedIndex = readState.getSelectedIndex();
        // A selected index of -1 from the model means no label is selected, so no icon is drawn.
        hasLabel = selecedIndex != -1;
        if (hasLabel) {
            int iconRes = labelLayout.getIconRes(selecedIndex);
            // labelDrawable is created only in onViewportChanged, so this line relies on the
            // viewport having been set first.
            labelDrawable.setDrawable(ContextCompat.getDrawable(context, iconRes));
            labelDrawable.setBounds(labelLayout.getLabelBounds(selecedIndex));
        }
    }

    public synchronized void scrollBy(float x, float y) {
        // 设置的阻尼系数为3
        scrollOffset = Math.min(Math.max(scrollOffset - y / 3, 0), maxOffset);

        requestRender();

        pageRenderer.onScroll(x, scrollOffset);
    }

    private synchronized void startRebound() {

        pageRenderer.cancelAnimations();

        // The duration scales with how far the page is pulled: offset 240 out of a maxOffset of
        // 480 gives 75 ms, and a full pull gives 150 ms.
        final float duration = 150 * (scrollOffset / maxOffset);
        reboundAnimator = ValueAnimator.ofFloat(scrollOffset, 0);
        reboundAnimator.setDuration((long) duration);
        reboundAnimator.setInterpolator(new DecelerateInterpolator());
        reboundAnimator.start();

        requestRender();

        // From here on the animator, not scrollOffset, supplies the offset. Once the animator is
        // dropped, -1 makes drawing stop.
        scrollOffset = -1;
    }

    private synchronized float computeOffset() {
        if (reboundAnimator != null) {
            float curOffset = (float) reboundAnimator.getAnimatedValue();
            // On the frame where the animator has finished, its end value 0 is still returned and
            // the layer is hidden. Later frames read -1 from scrollOffset and draw nothing.
            if (reboundAnimator.isRunning()) {
                requestRender();
            } else {
                reboundAnimator = null;
                // 页面回弹完，再隐藏
                pageCache.hide();
            }
            return curOffset;
        }
        return scrollOffset;
    }

    public void onFingerUp() {
        pageRenderer.onDragRelease();
        // The label is refreshed on release, so the icon reflects the selection as it stands after
        // the drag.
        updateLabel();
        startRebound();
    }

    public void onFingerCancel() {
        pageRenderer.onDragCancel();
        startRebound();
    }

    @Override
    public void onViewportChanged(PageRenderer renderer, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        //文案最大高度限制,屏高1/4
        maxOffset = height / 4;

        // The sprites are created once, on the first viewport change. Later changes only rescale
        // the texture region to the new size.
        if (bitmapCanvas == null) {
            bitmapCanvas = renderer.createPageSprite(pageBitmap);
            labelDrawable = renderer.createDrawableSprite(null);
        }

        bitmapCanvas.setTextureRegion(new RectF(0, 0, pageBitmap.getWidth(),
                pageBitmap.getHeight()), width, height);
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        // Nothing is drawn until a viewport size is known.
        if (viewWidth == 0 || viewHeight == 0) {
            return false;
        }
        float offset = computeOffset();

        // A negative offset means no pull or rebound is in progress, so this surface draws nothing
        // and reports false.
        if (offset < 0) {
            return false;
        }

        // The draw order is the background quad, then the label panel texture, then the shifted
        // page, then the icon on top.
        paint.draw();

        renderToBitmap(offset);

        drawPage(renderer, offset);

        drawLabel(offset);

        // Frames keep being requested while AddLabelView has its own animation running.
        if (pageRenderer.isAnimating()) {
            requestRender();
        }

        return true;
    }

    private void drawLabel(float offset) {
        // 添加文案在屏幕露出时显示icon
        if (!hasLabel || offset >= labelLayout.getLabelHeight()) {
            return;
        }

        labelDrawable.draw();
    }

    private void drawPage(PageRenderer renderer, float offset) {
        // The page quad spans the whole viewport moved down by offset. For example, offset 100 on
        // a 1080×1920 view maps it to y 100 to 2020.
        bounds.set(0, offset, viewWidth, viewHeight + offset);
        clipRect.initDestCoords(bounds);
        renderer.drawCurrentPageTo(clipRect);
    }

    private void renderToBitmap(float offset) {
        if (bitmapCanvas == null) {
            return;
        }
        // The bitmap is redrawn and re-uploaded every frame, because the label content is updated
        // with the current offset.
        Canvas canvas = new Canvas(pageBitmap);
        pageRenderer.updateDragPosition(offset);
        pageRenderer.draw(canvas);

        bitmapCanvas.upload(pageBitmap);
        bitmapCanvas.draw();
    }
}
