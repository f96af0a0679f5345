/*
 * Minimal ImageCallback that only stores the drawable, the GIF flag and the request data it is
 * given, and ignores completion; NetImageView extends it to handle onComplete.
 */
package com.bravadex.android.core.imageloader.api;

import android.graphics.drawable.Drawable;

import com.bravadex.android.core.imageloader.ImageCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;

/**
 * ImageCallback的默认实现
 */
public class DefaultCallback implements ImageCallback {
	private Drawable drawable = null;
	/**
	 * GIF support stays on unless turned off; NetImageView turns it off for its own callback.
	 */
	private boolean supportGif = true;
	/**
	 * The request data this callback waits for; the engine sets it when a load starts.
	 */
	private Object rawObject;

	public DefaultCallback() {
	}

	@Override
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * 设置是否支持gif图
	 * @param support
	 */
	public void setSupportGif(boolean support) {
		supportGif = support;
	}

	@Override
	public boolean isSupportGif() {
		return supportGif;
	}

	/**
	 * Does nothing here, so ImageLoader can use this class as the callback it holds for loads that
	 * were given none.
	 */
	@Override
	public void onComplete(LoadResult result) {
	}

	@Override
	public void setRawObject(Object rawObject) {
		this.rawObject = rawObject;
	}

	@Override
	public Object getRawObject() {
		return rawObject;
	}
}
