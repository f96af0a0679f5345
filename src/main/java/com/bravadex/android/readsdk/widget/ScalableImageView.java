/*
 * Draws one Drawable inside the padded content area as an ImageView.ScaleType dictates.
 * setImageDrawable, setScaleType and layout each recompute the drawable's bounds and an optional
 * drawMatrix in updateMatrix. onDraw then applies the view's state and alpha to the drawable and
 * draws it through that matrix. Measured width and height report the drawable's intrinsic size, or
 * 0 without a drawable.
 */
package com.bravadex.android.readsdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ScalableImageView extends ReadSdkBaseView {

    private Drawable drawable;
    private Matrix drawMatrix;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public ScalableImageView(Context context) {
        super(context);
    }

    public void setImageDrawable(Drawable drawable) {
        // Passing the current drawable again does nothing. The old drawable's callback is cleared
        // so it no longer invalidates this view. Passing null only clears and repaints, and onDraw
        // then draws nothing.
        if (this.drawable != drawable) {
            if (this.drawable != null) {
                this.drawable.setCallback(null);
            }
            this.drawable = drawable;
            if (drawable != null) {
                syncDrawableState();
                drawable.setCallback(this);
                updateMatrix();
            }
            invalidate();
        }
    }

    public void setImageResource(int resId) {
        Context context = getContext();
        // Resources come from the context, so without one this throws.
        if (context == null) {
            throw new IllegalStateException("The view does NOT be added to parent");
        }
        Resources res = context.getResources();
        setImageDrawable(res.getDrawable(resId));
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getMeasuredWidth() {
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        return 0;
    }

    @Override
    public int getMeasuredHeight() {
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncDrawableState();
    }

    private void syncDrawableState() {
        final Drawable d = drawable;
        // Only stateful drawables take a state, copied from the DrawCallback; without a callback
        // the drawable keeps its current state.
        if (d != null && d.isStateful()) {
            DrawCallback c = getDrawCallback();
            if (c != null) {
                d.setState(c.getDrawableState());
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        super.invalidateDrawable(dr);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    public void setScaleType(ImageView.ScaleType type) {
        if (scaleType != type) {
            scaleType = type;
            updateMatrix();
            invalidate();
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Runs after the base layout so getWidth and getHeight give the new size.
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        // The callback is detached during setState, so any invalidation the state change raises
        // does not reach this view while it is drawing.
        drawable.setCallback(null);
        drawable.setState(getState());
        drawable.setCallback(this);
        drawable.setAlpha(getAlpha());
        if (drawMatrix == null) {
            drawable.draw(canvas);
        } else {
            // Restoring to the saved count keeps the matrix from affecting anything drawn
            // afterwards.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.concat(drawMatrix);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    private void updateMatrix() {
        if (drawable == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int vw = getWidth() - paddingLeft - paddingRight;
        int vh = getHeight() - paddingTop - paddingBottom;
        // A view smaller than its padding keeps the previous bounds and matrix.
        if (vw < 0 || vh < 0) {
            return;
        }
        // Whether the drawable already matches the content area exactly
        boolean exactInV = (dw < 0 || vw == dw) && (dh < 0 || vh == dh);
        // FIT_XY, or a drawable without a positive intrinsic width and height, is stretched to the
        // whole content area with no matrix.
        boolean needMatrix =
                (dw > 0) && (dh > 0) && (ImageView.ScaleType.FIT_XY != scaleType);
        if (!needMatrix) {
            drawable.setBounds(0, 0, vw, vh);
            drawMatrix = null;
            return;
        }
        // From here the drawable keeps its intrinsic bounds and the matrix maps them into the
        // content area.
        drawable.setBounds(0, 0, dw, dh);
        if (exactInV) {
            drawMatrix = null;
            return;
        }
        // 原始尺寸居中，不缩放
        if (ImageView.ScaleType.CENTER == scaleType) {
            // Half the leftover space, rounded; e.g. a 100 px drawable in a 300 px area gives dx
            // 100, while a larger drawable gets a negative offset and is cropped on both sides.
            float dx = (int) (0.5f + 0.5f * (vw - dw));
            float dy = (int) (0.5f + 0.5f * (vh - dh));
            drawMatrix = new Matrix();
            drawMatrix.setTranslate(dx, dy);
            return;
        }
        // 等比缩放至填满区域，居中裁剪
        if (ImageView.ScaleType.CENTER_CROP == scaleType) {
            float scale;
            float dx = 0;
            float dy = 0;
            // Cross-multiplying compares aspect ratios without dividing. A relatively wider
            // drawable is scaled to the height and overflows sideways; otherwise it is scaled to
            // the width. E.g. 200x100 in 100x100: 20000 > 10000, so scale is 1 and dx is -50,
            // cropping 50 px per side.
            if (dw * vh > vw * dh) {
                scale = (float) vh / (float) dh;
                dx = (vw - dw * scale) * 0.5f;
            } else {
                scale = (float) vw / (float) dw;
                dy = (vh - dh * scale) * 0.5f;
            }
            drawMatrix = new Matrix();
            drawMatrix.setScale(scale, scale);
            drawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            return;
        }
        // 等比缩小至区域内，不放大，居中
        if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
            float scale;
            float dx;
            float dy;
            // A drawable that already fits stays at scale 1; otherwise the smaller ratio shrinks
            // it. E.g. 400x200 into 200x200 gives scale 0.5, a 200x100 image, dx 0 and dy 50.
            if (dw <= vw && dh <= vh) {
                scale = 1.0f;
            } else {
                scale = Math.min((float) vw / (float) dw, (float) vh / (float) dh);
            }
            dx = (int) (0.5f + 0.5f * (vw - dw * scale));
            dy = (int) (0.5f + 0.5f * (vh - dh * scale));
            drawMatrix = new Matrix();
            drawMatrix.setScale(scale, scale);
            drawMatrix.postTranslate(dx, dy);
            return;
        }
        // MATRIX has no image matrix of its own here, so the drawable is drawn as is.
        if (ImageView.ScaleType.MATRIX == scaleType) {
            drawMatrix = null;
            return;
        }
        // FIT_START, FIT_END and FIT_CENTER reach this point; FIT_CENTER maps to
        // ScaleToFit.CENTER.
        Matrix.ScaleToFit stf = ImageView.ScaleType.FIT_START == scaleType ? Matrix.ScaleToFit.START
                : ImageView.ScaleType.FIT_END == scaleType ? Matrix.ScaleToFit.END
                : Matrix.ScaleToFit.CENTER;
        drawMatrix = new Matrix();
        drawMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), stf);
    }
}
