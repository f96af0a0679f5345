/*
 * Shows a book cover through a RoundedImageView inflated from a layout, and every image setter
 * here forwards straight to that child. A separate shadow view in the same layout is shown or
 * hidden by the night mode call. init runs in each constructor and must finish before any setter
 * is used, because the setters use coverImage without a null check.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.roundedimageview.RoundedImageView;

/**
 * 书籍封面View
 */
public class BookCoverView2 extends FrameLayout {

    private RoundedImageView coverImage;

    public BookCoverView2(Context context) {
        super(context);
        init(context);
    }

    public BookCoverView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookCoverView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with this view as the parent, so the layout's views become children of this
     * FrameLayout and findViewById can find them right away.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_bookcover, this);
        coverImage = (RoundedImageView) findViewById(R.id.book_mark_icon);
        coverImage.setDefaultImage(R.drawable.img_bookmark_def);
        coverImage.setBorderColor(getResources().getColor(android.R.color.transparent));
    }

    public void setImageDrawable(Drawable drawable) {
        coverImage.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        coverImage.setImageResource(resId);
    }

    public void setImageURI(Uri uri) {
        coverImage.setImageURI(uri);
    }

    public void setSupportGif (boolean isSupportGif) {
        coverImage.setSupportGif(isSupportGif);
    }

    public void setImageUrl(String url) {
        coverImage.loadImage(url, false, null);
    }

    public void setDefaultImage(int resId) {
        coverImage.setDefaultImage(resId);
    }

    public void setColorFilter(int filter) {
        coverImage.setColorFilter(filter);
    }

    /**
     * Looks the shadow view up on every call rather than caching it; it is hidden at night and
     * shown otherwise.
     */
    public void setNightMode(boolean isNight) {
        if (isNight) {
            findViewById(R.id.book_mark_icon_shadow).setVisibility(GONE);
        } else {
            findViewById(R.id.book_mark_icon_shadow).setVisibility(VISIBLE);
        }
    }
}
