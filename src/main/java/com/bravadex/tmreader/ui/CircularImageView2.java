/*
 * A NetImageView that shows loaded bitmaps as circles. applyDrawable wraps each non-null bitmap in
 * a CircularBitmapDrawable before passing it to the superclass, and every constructor sets
 * CENTER_CROP scaling through init.
 */
package com.bravadex.tmreader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.ui.common.CircularBitmapDrawable;

public class CircularImageView2 extends NetImageView {

    public CircularImageView2(Context context) {
        super(context);
        init();
    }

    public CircularImageView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CircularImageView2(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void applyDrawable(Drawable oldDrawable, Bitmap bitmap) {
        // With a null bitmap the old drawable passes through unchanged. Otherwise it is replaced
        // by the circular wrapper, while the raw bitmap is still handed to the superclass.
        Drawable drawable = oldDrawable;
        if (bitmap != null) {
            CircularBitmapDrawable circularDrawable = new CircularBitmapDrawable(
                    getResources(), bitmap);
            circularDrawable.setCircular(true);
            drawable = circularDrawable;
        }
        super.applyDrawable(drawable, bitmap);
    }
}
