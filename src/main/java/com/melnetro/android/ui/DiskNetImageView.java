/*
 * Draws a network image as a disk: a white circle with a soft shadow, the image clipped to that
 * circle, and an optional transparent hole in the centre. onDraw paints the white base and shadow,
 * builds the disk shape in an offscreen layer and punches the hole. It then lets NetImageView draw
 * the image inside a layer saved with a SRC_IN paint. An ObjectAnimator is prepared to spin the
 * view one full turn every 6 seconds, repeating without end.
 */
package com.melnetro.android.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.tmreader.ui.R;
import com.melnetro.android.util.CanvasLayers;

/**
 * 图像为盘状的NetImageView。
 * <p>
 * 实现的功能包括：
 * <li>圆形图片
 * <li>中间有小孔
 * <li>外围有旋转缓冲动画
 */
public class DiskNetImageView extends NetImageView {
    private final static int STATE_READY = 3;
    private final RectF contentRect = new RectF();
    private ObjectAnimator rotationAnimator;
    // 内置小圆的半径
    private int holeRadius;
    private int state;
    // 图像区域外部边界的宽度
    private int strokeWidth;
    /**
     * 背景的描画 画笔
     */
    private Paint mPaint = new Paint();
    /**
     * 阴影描画 画笔
     */
    private Paint shadowPaint = new Paint();
    //阴影范围
    private int shadowRadius = 9;
    // 区域圆角半径
    private float roundRadius = 6;
    /**
     * 遮罩层描画 画笔
     */
    private final Paint maskPaint = new Paint();
    /**
     * 图像描画 画笔
     */
    private final Paint circlePaint = new Paint();

    public DiskNetImageView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public DiskNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public DiskNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // contentRect covers the whole view and bounds both offscreen layers in onDraw;
        // roundRadius becomes half the width.
        contentRect.set(0, 0, getWidth(), getHeight());
        roundRadius = getWidth() / 2;
    }

    /**
     * Reads the hole radius and stroke width in pixels; both default to 0, which draws no hole and
     * no stroke gap. The view uses a software layer, which setShadowLayer on non-text shapes needs
     * on hardware-accelerated canvases before API 28.
     */
    private void initAttributes(AttributeSet attrs, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DiskNetImageView, defStyleRes, 0);
        holeRadius = a.getDimensionPixelSize(R.styleable.DiskNetImageView_holeCircleRadius, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.DiskNetImageView_outStrokeWidth, 0);
        // 使用软件渲染层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        state = STATE_READY;

        // Rotates the view's own rotation property from 0 to 360 degrees linearly over 6000 ms and
        // restarts each cycle, so it turns at a steady 60 degrees per second.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotationAnimator.setDuration(6 * 1000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);

        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the source pixels only where the destination already has coverage, which is
        // how the image is limited to the disk.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        roundRadius *= density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * The radius comes from the width, so the view is expected to be square. Example: width 200,
     * stroke 4 and shadow 9 give radius 100, a white base and image disk of radius 87, and a
     * shadow circle of radius 91.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(Canvas canvas) {
        // 获取视图宽度
        int layoutHeight = getWidth();
        // 重置画笔属性
        mPaint.reset();
        mPaint.setAntiAlias(true);
        // 设置颜色为白色
        mPaint.setColor(Color.WHITE);
        // 画笔风格为填充
        mPaint.setStyle(Paint.Style.FILL);
        // 清空画笔图形
        mPaint.setXfermode(null);
        // 半径算出
        int radius = layoutHeight / 2;
        // White base circle, inset by the stroke and shadow margins.
        canvas.drawCircle(radius, radius, radius - strokeWidth - shadowRadius, mPaint);

        //绘制阴影层
        if (shadowRadius > 0) {
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(Color.WHITE);
            // 无偏移的阴影及其颜色
            shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, 0x0c000000);
            // 设置画笔图形
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        }
        mPaint.setColor(Color.WHITE);
        // DST_OVER draws this shadowed circle beneath the base, so only its blurred edge outside
        // the base remains visible.
        canvas.drawCircle(radius, radius, radius - shadowRadius, shadowPaint);

        //绘制图片
        CanvasLayers.saveLayer(canvas, contentRect, circlePaint, Canvas.ALL_SAVE_FLAG);
        // Inside the first layer this circle is the disk shape that the image will be clipped to.
        canvas.drawCircle(radius, radius, radius - strokeWidth - shadowRadius, circlePaint);
        mPaint.clearShadowLayer();

        //绘制中间的窟窿
        if (holeRadius > 0) {
            // 设置画笔图形
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // DST_OUT clears the pixels under this circle, cutting the hole out of the disk.
            canvas.drawCircle(radius, radius, holeRadius, mPaint);
        }
        CanvasLayers.saveLayer(canvas, contentRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        // NetImageView draws the image into the SRC_IN layer, so it appears on the disk but not in
        // the hole.
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Both setters only store the value; the change shows at the next draw.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setHoleRadius(int holeRadius) {
        this.holeRadius = holeRadius;
    }
}
