/*
 * Image view that crops its image to fill the view. When the loader passes it a bitmap, it
 * replaces the drawable with a circular bitmap drawable before the base class shows it.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bravadex.android.core.imageloader.api.NetImageView;

public class CircularImageView2 extends NetImageView {

    public CircularImageView2(Context context) {
        super(context);
        init();
    }

    public CircularImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void displayImage(Drawable drawable, Bitmap bitmap) {
        // With a null bitmap the given drawable passes through unchanged, so images that arrive
        // only as drawables are not made round.
        if (bitmap != null) {
            CircularBitmapDrawable circularBitmapDrawable = new CircularBitmapDrawable(getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            drawable = circularBitmapDrawable;
        }
        super.displayImage(drawable, bitmap);
    }
}
