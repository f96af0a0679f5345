package com.bravadex.android.core.imageloader;

import android.graphics.drawable.Drawable;

import com.bravadex.android.core.imageloader.result.LoadResult;

/**
 * Receives the image of a load. The engine sets the request data as the raw object when the load
 * starts, and hands the result over only while the raw object is still that data, so a callback
 * that has been reused for another request (or cleared with setRawObject(null)) does not get an
 * older image.
 */
public interface ImageCallback {

    void setDrawable(Drawable drawable);

    Drawable getDrawable();

    boolean isSupportGif();

    void onComplete(LoadResult result);

    void setRawObject(Object rawObject);

    Object getRawObject();
}
