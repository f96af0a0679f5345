package com.bravadex.tmreader.ui.image.browser.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.ui.image.browser.ImageRequest;

import java.io.InputStream;

/**
 * A zoomable image view that also shows images too large for one bitmap: {@link #setImage}
 * decodes the image in the background, subsampled so that its longer side fits
 * {@link #MAX_BITMAP_SIDE}, and tells its listener when the image is ready. Scales and points in
 * {@link #animateScaleAndCenter} are in source pixels, whatever the sampling.
 */
public class SubsamplingScaleImageView extends ImageViewTouch {

    /**
     * The longest side of the bitmap a large image is decoded to.
     */
    private static final int MAX_BITMAP_SIDE = 2048;

    /**
     * Told when an image set with {@link #setImage} is shown.
     */
    public interface OnImageEventListener {
        void onReady();
    }

    public static class SimpleImageEventListener implements OnImageEventListener {
        @Override
        public void onReady() {
        }
    }

    private OnImageEventListener imageEventListener;
    private int sWidth;
    private int sHeight;
    private int sampleSize = 1;
    private ImageRequest pendingRequest;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        imageEventListener = listener;
    }

    /**
     * The width of the source image (not of the subsampled bitmap).
     */
    public int getSWidth() {
        if (sWidth > 0) {
            return sWidth;
        }
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    public int getSHeight() {
        if (sHeight > 0) {
            return sHeight;
        }
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        if (pendingRequest == null) {
            // A drawable set directly is its own source.
            sWidth = 0;
            sHeight = 0;
            sampleSize = 1;
        }
        super.setImageDrawable(drawable, initialMatrix, minZoom, maxZoom);
    }

    /**
     * Decodes the image of the request off the main thread and shows it; a request that can't be
     * read shows nothing.
     */
    public void setImage(final ImageRequest request) {
        pendingRequest = request;
        final Context context = getContext().getApplicationContext();
        new Thread("ImageDecoder") {
            @Override
            public void run() {
                final Decoded decoded = decode(context, request.getUri());
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingRequest != request) {
                            return;
                        }
                        if (decoded != null) {
                            sWidth = decoded.width;
                            sHeight = decoded.height;
                            sampleSize = decoded.sampleSize;
                            setImageDrawable(new BitmapDrawable(getResources(), decoded.bitmap));
                            if (imageEventListener != null) {
                                imageEventListener.onReady();
                            }
                        }
                        pendingRequest = null;
                    }
                });
            }
        }.start();
    }

    private static final class Decoded {
        Bitmap bitmap;
        int width;
        int height;
        int sampleSize;
    }

    private static Decoded decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_BITMAP_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            Decoded decoded = new Decoded();
            decoded.bitmap = bitmap;
            decoded.width = bounds.outWidth;
            decoded.height = bounds.outHeight;
            decoded.sampleSize = sample;
            return decoded;
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Animates to the scale (view pixels per source pixel) with the source point at the view's
     * centre; set it up with the builder's methods, then {@link AnimationBuilder#start()}.
     */
    public AnimationBuilder animateScaleAndCenter(float scale, PointF sCenter) {
        return new AnimationBuilder(scale, sCenter);
    }

    public final class AnimationBuilder {
        private final float scale;
        private final PointF sCenter;
        private long duration = 500;
        private int easing = 2;

        private AnimationBuilder(float scale, PointF sCenter) {
            this.scale = scale;
            this.sCenter = sCenter;
        }

        public AnimationBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * 1: ease in and out; any other value: ease out.
         */
        public AnimationBuilder withEasing(int easing) {
            this.easing = easing;
            return this;
        }

        public void start() {
            Matrix display = getImageViewMatrix();
            float[] values = new float[9];
            display.getValues(values);
            float current = values[Matrix.MSCALE_X];
            if (current <= 0) {
                return;
            }
            // The source point in bitmap pixels, then where it is shown now.
            float[] point = {sCenter.x / sampleSize, sCenter.y / sampleSize};
            display.mapPoints(point);
            float target = scale * sampleSize;
            Matrix user = getUserMatrix();
            user.postScale(target / current, target / current, point[0], point[1]);
            user.postTranslate(getWidth() / 2f - point[0], getHeight() / 2f - point[1]);
            TimeInterpolator interpolator = easing == 1
                    ? new AccelerateDecelerateInterpolator() : new DecelerateInterpolator();
            animateTo(user, duration, interpolator, true);
        }
    }
}
