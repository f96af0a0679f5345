/*
 * Clips a network image view's drawing to a rounded rectangle the size of the view, with a
 * separate radius per corner, and can outline that shape. The setters only store values and
 * redraw. onDraw rebuilds the path from the current size every time, so a resize needs nothing
 * more.
 */
package com.bravadex.tmreader.ui.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bravadex.android.core.imageloader.api.NetImageView;

/**
 * A network image view whose corners are rounded (each corner may have its own radius) and
 * which draws a thin border around the rounded shape.
 */
public class RoundedImageView extends NetImageView {

    /**
     * Top left, top right, bottom right, bottom left, in pixels.
     */
    private final float[] radii = new float[4];
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // Transparent is the off state: onDraw skips the border while the colour stays
        // transparent.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setCornerRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Each corner's radius is given as both its x and its y radius, so corners are circular
        // arcs. The order top left, top right, bottom right, bottom left is the one addRoundRect
        // expects.
        clipPath.addRoundRect(bounds, new float[]{radii[0], radii[0], radii[1], radii[1],
                radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        // Saving and restoring confines the clip to the image, so the border drawn afterwards is
        // not clipped by the path.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
