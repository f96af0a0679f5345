/*
 * ImageView that loads its picture from a URL, crops the bitmap into a square drawable, and paints
 * overlays on top of the normal image in onDraw. The overlays are a stroked circle when a border
 * width is set and a half-transparent black disc in night mode. One Paint serves both overlays, so
 * each branch sets its own color and style before drawing.
 */
package com.bravadex.tmreader.business.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.tmreader.business.player.utils.BitmapCropper;

public class CircularImageView3 extends AppCompatImageView {
    private Paint mPaint;
    /**
     * Border stroke in px; at 0 the border circle is not drawn.
     */
    private int borderWidth = 0;
    private int borderColor = 0;
    private boolean nightMode;

    public CircularImageView3(Context context) {
        super(context);
        mPaint = new Paint();
    }

    public CircularImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public CircularImageView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
    }

    public void setNight(boolean night) {
        this.nightMode = night;
    }

    /**
     * A null or empty URL leaves the current image unchanged. After loading, the bitmap's height
     * is passed as the crop size, and a null result or bitmap is ignored.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().load(url, new LoadCallback() {
            @Override
            public void onComplete(Object o, LoadResult result) {
                if (result != null && result.bitmap != null) {
                    int minSize = result.bitmap.getHeight();
                    Drawable drawable = BitmapCropper.cropToSquare(getContext(), result.bitmap, minSize);
                    setImageDrawable(drawable);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // The stroke is centered on the radius, so pulling the radius in by half the stroke keeps
        // it inside the view: width 100 and border 4 give radius 48, with the stroke spanning 46
        // to 50.
        float radius = getWidth() / 2.0f - borderWidth / 2.0f;
        if (borderWidth > 0) {
            mPaint.setColor(borderColor);
            mPaint.setStyle(Paint.Style.STROKE); //绘制空心圆或 空心矩形
            mPaint.setStrokeWidth(borderWidth);
            mPaint.setAntiAlias(true);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }

        // Night dimming is black at alpha 128 over a circle whose radius is half the width, which
        // covers a square view's inscribed circle.
        if (nightMode) {
            mPaint.setColor(Color.argb(128, 0, 0, 0));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, cx, mPaint);
        }
    }
}
