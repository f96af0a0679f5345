package com.bravadex.android.core.imageloader.options;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravadex.android.core.imageloader.ImageRequest;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.core.imageloader.util.ImageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * How a load reads and decodes the image once the engine has it in the cache. A subclass may
 * return null from openStream to have the image only cached, not decoded.
 */
public class LoadOptions {

    /**
     * The engine's way in to openStream.
     */
    public final InputStream open(ImageRequest request, String source) {
        return openStream(request, source);
    }

    /**
     * The engine's way in to decodeStream.
     */
    public final LoadResult decode(Object key, InputStream is, boolean is9PatchDrawable) {
        return decodeStream(key, is, is9PatchDrawable);
    }

    /**
     * @param source the path of the file the image is in
     */
    protected InputStream openStream(ImageRequest request, String source) {
        try {
            return new BufferedInputStream(new FileInputStream(new File(source)), 16 * 1024);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes a bitmap; an image too large for one texture is scaled down by powers of two and
     * marked large. Null when the data is no image.
     */
    protected LoadResult decodeStream(Object key, InputStream is, boolean is9PatchDrawable) {
        try {
            is.mark(Integer.MAX_VALUE);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, bounds);
            is.reset();
            BitmapFactory.Options options = new BitmapFactory.Options();
            boolean large = bounds.outWidth > 0 && ImageUtils.exceedsMaxTextureSize(bounds.outWidth, bounds.outHeight);
            if (large) {
                int sample = 2;
                while (ImageUtils.exceedsMaxTextureSize(bounds.outWidth / sample, bounds.outHeight / sample)) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            if (bitmap == null) {
                return null;
            }
            LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            result.isLargeImage = large;
            return result;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
