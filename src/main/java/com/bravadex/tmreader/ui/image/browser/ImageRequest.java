package com.bravadex.tmreader.ui.image.browser;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 表示将要展示的一张图片
 */
public final class ImageRequest {

    private final Uri uri;
    private final Bitmap bitmap;
    private final Integer resourceId;
    private boolean cacheEnabled;

    private int sourceWidth;
    private int sourceHeight;
    private Rect cropRect;
    private boolean downsampled;

    private ImageRequest(Uri uri) {
        String uriStr = uri.toString();
        if (uriStr.startsWith("file:///")) {
            String uriPath = uriStr.substring("file:///".length() - 1);
            if (!new File(uriPath).exists()) {
                try {
                    // Decoding turns "%20" into a space; if the exception is thrown, the original
                    // uri is kept.
                    uri = Uri.parse(URLDecoder.decode(uriStr, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        this.bitmap = null;
        this.uri = uri;
        this.resourceId = null;
        this.cacheEnabled = true;
    }

    public static ImageRequest of(Uri uri) {
        // Rejects null here, before the constructor calls uri.toString().
        if(uri == null) {
            throw new NullPointerException("Uri must not be null");
        } else {
            return new ImageRequest(uri);
        }
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final Integer getResourceId() {
        return this.resourceId;
    }

    public final boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public final int getSWidth() {
        return this.sourceWidth;
    }

    public final int getSHeight() {
        return this.sourceHeight;
    }

    public final Rect getCropRect() {
        return this.cropRect;
    }

    public final boolean isDownsampled() {
        return this.downsampled;
    }
}
