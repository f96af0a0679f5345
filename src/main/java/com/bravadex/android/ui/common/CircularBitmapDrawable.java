/*
 * Paints a bitmap through a clamped BitmapShader whose matrix is remapped to the current bounds on
 * each draw. That way the drawable follows bound changes without rebuilding the shader. The
 * circular flag picks a centred circle or the full rectangle, and alpha and colour filter go to
 * the shared paint.
 */
package com.bravadex.android.ui.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap stretched over the bounds, drawn as the circle inside them once set circular.
 */
public class CircularBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final int width;
    private final int height;
    private boolean circular;

    public CircularBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The intrinsic size is the bitmap scaled from its own density to the display's. A
        // 100-pixel bitmap at 160 dpi reports 200 on a 320 dpi screen.
        width = bitmap.getScaledWidth(res.getDisplayMetrics());
        height = bitmap.getScaledHeight(res.getDisplayMetrics());
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // FILL stretches each axis on its own, so a 200x100 bitmap in 100x100 bounds is squeezed
        // horizontally.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds),
                Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        if (circular) {
            // The radius comes from the shorter side. Bounds of 120x80 give a radius of 40, so the
            // left and right parts of the stretched image are cut off.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        } else {
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because corners outside the circle and any set alpha leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
