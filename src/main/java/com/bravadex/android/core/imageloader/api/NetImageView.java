/*
 * ImageView that shows an image by URL through the shared ImageLoader. Each load first shows the
 * default image or clears the view, then either takes a bitmap already in the loader's memory
 * cache or starts a full load. A full load's result arrives in the view's single ViewCallback.
 * Results are applied through applyDrawable, which subclasses can override to receive the bitmap
 * as well.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.result.LoadResult;

/**
 * 显示网络上的图片的view
 */
public class NetImageView extends ImageView {

	/**
	 * -1 means no default; load only applies an id above 0.
	 */
	private int defaultImageResId = -1;

	private ViewCallback callback = new ViewCallback();

    private String pendingUrl;

	public NetImageView(Context context) {
		super(context);
		init();
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// GIF support is off by default for this view, unlike DefaultCallback's default.
		callback.setSupportGif(false);
	}

	public void setSupportGif(boolean supportGif) {
		callback.setSupportGif(supportGif);
	}

	/**
	 * 设置图片的url
	 *
	 * @param url
	 */
	public void setImageUrl(String url) {
		load(url, false, null);
	}

	public void load(String url, LoadCallback callback) {
		load(url, false, callback);
	}

	public void load(String url, boolean onlyMemory, LoadCallback callback) {
		if (defaultImageResId > 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageDrawable(null);
		}
		// Cleared on every load and set only when a memory-only load misses.
		pendingUrl = null;
		if (!TextUtils.isEmpty(url)) {
			if (onlyMemory) {
				if (!loadFromMemory(url)) {
					pendingUrl = url;
				}
			} else {
				ImageLoader.getInstance().load(url, this.callback, callback);
			}
		} else {
			// An empty URL also drops the drawable the callback holds.
			this.callback.setDrawable(null);
		}
	}

	/**
	 * 设置默认图片资源ID
	 * 
	 * @param resId
	 */
	public void setDefaultImage(int resId) {
		defaultImageResId = resId;
	}

	protected void applyDrawable(final Drawable drawable, final Bitmap bitmap) {
		setImageDrawable(drawable);
	}

	private boolean loadFromMemory(final String url) {
        if (!TextUtils.isEmpty(url)) {
            final Bitmap bitmap = ImageLoader.getInstance().getBitmap(url);
            if (bitmap != null) {
                applyDrawable(new BitmapDrawable(getResources(), bitmap), bitmap);
                return true;
            }
        }
        return false;
	}

	private class ViewCallback extends DefaultCallback {
		@Override
		public void onComplete(final LoadResult result) {
			// A null result, or a result without a drawable, leaves the default or cleared image
			// in place.
			if (result == null) {
				return;
			}
			final Bitmap bitmap = result.bitmap;
			final Drawable drawable = result.drawable;

            if (drawable != null) {
                applyDrawable(drawable, bitmap);
            }
		}
	}
}
