package com.bravadex.tmreader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.tmreader.ui.roundedimageview.RoundedImageView;
import com.melnetro.android.lib.R;

/**
 * 书本封面视图
 */
public class BookCoverView2 extends FrameLayout {
    /**
     * Plain cover image, shown only when the miaodu style is off.
     */
    private RoundedImageView bookMarkIcon;
    /**
     * Fixed background for the miaodu style. The image setters below never change it.
     */
    private RoundedImageView miaoduBgIcon;
    private NetImageView miaoduIcon;

    public BookCoverView2(Context context) {
        super(context);
        init(context);
    }

    public BookCoverView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookCoverView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here. The layout must hold every id looked up below, or the
     * setter calls that follow fail on a null view.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_bookcover, this);
        bookMarkIcon = (RoundedImageView) findViewById(R.id.book_mark_icon);
        bookMarkIcon.setDefaultImage(R.drawable.img_bookmark_def);
        // The border uses the transparent color resource, so the rounded view shows no visible
        // outline.
        bookMarkIcon.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        miaoduBgIcon = (RoundedImageView) findViewById(R.id.book_mark_icon_miaodu_bg);
        miaoduBgIcon.setImageResource(R.drawable.miaodu_cover_bg);
        miaoduBgIcon.setBorderColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        miaoduIcon = (NetImageView) findViewById(R.id.book_mark_icon_miaodu_src);
        // Start in the plain style until a caller switches it.
        setCoverStyle(false);
    }

    /**
     * 设置封面样式
     *
     * @param isMiaoduStyle 是否为秒读样式
     */
    public void setCoverStyle(boolean isMiaoduStyle) {
        // Only one style is visible at a time: the plain cover, or the miaodu background with its
        // image.
        bookMarkIcon.setVisibility(isMiaoduStyle ? GONE : VISIBLE);
        miaoduBgIcon.setVisibility(isMiaoduStyle ? VISIBLE : GONE);
        miaoduIcon.setVisibility(isMiaoduStyle ? VISIBLE : GONE);
    }

    /**
     * This and the setters below write to both image views. Switching style later then shows the
     * same image without setting it again.
     */
    public void setImageDrawable(Drawable drawable) {
        bookMarkIcon.setImageDrawable(drawable);
        miaoduIcon.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        bookMarkIcon.setImageBitmap(bitmap);
        miaoduIcon.setImageBitmap(bitmap);
    }

    /**
     * Sets a drawable as the content of this ImageView.
     *
     * @param resId the resource identifier of the the drawable
     */
    public void setImageResource(int resId) {
        bookMarkIcon.setImageResource(resId);
        miaoduIcon.setImageResource(resId);
    }

    /**
     * Sets the content of this ImageView to the specified Uri.
     *
     * @param uri The Uri of an image
     */
    public void setImageURI(Uri uri) {
        bookMarkIcon.setImageURI(uri);
        miaoduIcon.setImageURI(uri);
    }

    /**
     * 设置是否支持gif
     */
    public void setSupportGif(boolean isSupportGig) {
        bookMarkIcon.setSupportGif(isSupportGig);
        miaoduIcon.setSupportGif(isSupportGig);
    }

    /**
     * Sets a drawable url as the content of this ImageView.
     *
     * @param url the resource url of the the drawable
     */
    public void setImageUrl(String url) {
        // The null callback means no load result is reported. Each view loads the URL on its own.
        bookMarkIcon.load(url,false,(LoadCallback)null);
        miaoduIcon.load(url,false,(LoadCallback)null);
    }

    public void setDefaultImage(int resId){
        bookMarkIcon.setDefaultImage(resId);
        miaoduIcon.setDefaultImage(resId);
    }

    /**
     * Set a tinting color for the image.
     *
     * @param color ARGB value for the image
     */
    public void setColorFilter(int color) {
        bookMarkIcon.setColorFilter(color);
        miaoduIcon.setColorFilter(color);
    }

    /**
     * Controls how the image should be resized or moved to match the size
     * of the ImageView.
     *
     * @param scaleType the scaling for image
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        bookMarkIcon.setScaleType(scaleType);
        miaoduIcon.setScaleType(scaleType);
    }

    /**
     * 夜间模式下隐藏封面阴影
     */
    public void setNightMode(boolean nightMode) {
        // The shadow is looked up by id on every call, so the layout must contain it.
        if (nightMode) {
            findViewById(R.id.book_mark_icon_shadow).setVisibility(GONE);
        } else {
            findViewById(R.id.book_mark_icon_shadow).setVisibility(VISIBLE);
        }
    }
}
