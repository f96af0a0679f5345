/*
 * Draws five book covers as one overlapping strip, each clipped to a rectangle with rounded top
 * corners, with the outer two at half opacity. setCoverUrlList clears the slots and starts five
 * async loads, and each callback fills its slot in coverDrawables and asks for a redraw. A
 * generation counter drops results that belong to an earlier list. onSizeChanged turns the ratio
 * tables into coverRects and clipPaths, and onDraw reads them, so drawing relies on a size having
 * been set. Empty slots draw a placeholder drawable.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendlist;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.utils.DisplayUtils;
import com.melnetro.android.util.CanvasLayers;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookListImageView extends View {
    /**
     * 每张封面view相关属性
     */
    private static final float[] coverWidthRatios = new float[]{
            0.3545454545f, 0.2654545455f, 0.2981818182f, 0.2036363636f, 0.2745454545f};
    /**
     * Left edge of each slot as a fraction of the view width; slot 0 starts left of the view and
     * slot 4 runs past its right edge (0.8836 + 0.2745 > 1), so both are partly cut off.
     */
    private static final float[] coverOffsets = new float[]{
            -0.2381818182f, 0.1163636364f, 0.3818181818f, 0.68f, 0.8836363636f};

    /**
     * Width-to-height ratio of a cover, so a slot 196 px wide is 196 / 0.75 ≈ 261 px tall.
     */
    private static final float RATIO_COVER = 0.75f;
    private Paint mPaint;

    /**
     * Radii for Path.addRoundRect are x/y pairs per corner, starting at the top-left. init fills
     * only the first four, so the top corners are rounded and the bottom ones square. The array is
     * static, so every instance shares it and rewrites it.
     */
    private static final float[] cornerRadii = new float[8];
    private Drawable[] coverDrawables;
    /**
     * Bumped on every setCoverUrlList; each load callback compares the value it captured with this
     * one, so late results from a replaced list are ignored.
     */
    private volatile int loadGeneration;

    private List<Path> clipPaths;
    private List<RectF> coverRects;

    public BookListImageView(Context context) {
        this(context, null);
    }

    public BookListImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookListImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BookListImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        coverDrawables = new Drawable[5];
        coverRects = new ArrayList<>();
        clipPaths = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            coverRects.add(new RectF());
            clipPaths.add(new Path());
        }
        float radius = DisplayUtils.dip2px(getContext(), 3);
        for (int i = 0; i < 4; i++) {
            cornerRadii[i] = radius;
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Expects exactly five URLs; null or any other count clears the covers to placeholders.
     * Images fill their own slots in whatever order they arrive. postInvalidate lets the callback
     * trigger a redraw from any thread.
     */
    public void setCoverUrlList(List<String> urlList) {
        loadGeneration++;
        final int generation = loadGeneration;
        Arrays.fill(coverDrawables, null);
        postInvalidate();
        if (urlList == null || urlList.size() != 5) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (int i = 0; i < 5; i++) {
            final int index = i;
            imageLoader.load(urlList.get(i), new LoadCallback() {
                @Override
                public void onComplete(Object key, LoadResult data) {
                    if (generation == loadGeneration && data != null && data.bitmap != null) {
                        coverDrawables[index] = new BitmapDrawable(getResources(), data.bitmap);
                        postInvalidate();
                    }
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < 5; i++) {
            RectF rect = coverRects.get(i);

            // With w = 550, slot 0 gets left = -131 - 1 = -132 and right = -132 + 195 + 1 = 64,
            // and slot 1 starts at 64 - 1 = 63. Neighbouring rects therefore overlap by one pixel
            // and leave no seam.
            rect.left = w * coverOffsets[i] - 1;
            rect.right = rect.left + w * coverWidthRatios[i] + 1;

            // Every slot shares bottom = h, so wider slots stand taller; a slot 196 px wide gets
            // top = h - 261.3.
            rect.top = (float) h - rect.width() / RATIO_COVER;
            rect.bottom = h;

            Path path = clipPaths.get(i);
            path.reset();
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int l = 0;
        int t = 0;
        int r = getRight();
        int b = getBottom();

        int saved = CanvasLayers.saveLayer(canvas, l, t, r, b, mPaint, Canvas.ALL_SAVE_FLAG);

        for (int i = 0; i < 5; i++) {
            // Each cover gets its own save/restore so its clip does not narrow the next cover;
            // higher indices paint over lower ones where they touch.
            canvas.save();
            canvas.clipPath(clipPaths.get(i));
            Drawable drawable = getCoverDrawable(i);
            fitDrawableBounds(drawable, coverRects.get(i));
            drawable.setAlpha(getCoverAlpha(i));
            drawable.draw(canvas);
            canvas.restore();
        }
        canvas.restoreToCount(saved);
    }

    /**
     * 获取当前 封面的图片，因为可能是网络图片会异步加载
     */
    private Drawable getCoverDrawable(int index) {
        if (coverDrawables[index] == null) {
            // The placeholder is fetched again on each draw while the slot is empty.
            return ContextCompat.getDrawable(getContext(), R.drawable.img_bookmark_def);
        }
        return coverDrawables[index];
    }

    /**
     * 封面图片拉伸使得其大小适合位置
     */
    private void fitDrawableBounds(Drawable drawable, RectF rect) {
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float coverRatio = RATIO_COVER;
        // A 300×500 image (ratio 0.6) in a 196 px slot is scaled to 196×326, which is taller than
        // the 261 px slot, so the clip crops its bottom. A wider image is fitted to the slot
        // height instead, and its right side is cropped.
        if (drawableWidth / (float) drawableHeight <= coverRatio) {
            // 宽适配，高度自适应缩放
            float height = drawableHeight * rect.width() / drawableWidth;
            drawable.setBounds((int) rect.left - 1, (int) rect.top, (int) rect.right + 1, (int) (rect.top + height));
        } else {
            float width = drawableWidth * rect.height() / drawableHeight;
            drawable.setBounds((int) rect.left - 1, (int) rect.top, (int) (rect.left + width) + 1, (int) rect.bottom);
        }
    }

    /**
     * 首尾两张封面半透明
     */
    private int getCoverAlpha(int index) {
        if (index == 0 || index == 4) {
            return 128;
        } else {
            return 255;
        }
    }
}
