/*
 * A full-screen page for one image: it shows the image in a ZoomImageView over a black background,
 * with a loading spinner and a retry layout. loadImage stores the URL and referer, and
 * loadImageByUrl shows the loading tip unless an open animation is running. It then hands an
 * ImageRequest carrying referer and User-Agent headers to the injected ImageLoader, so
 * setImageLoader must come first or no request is sent. ImageLoadCallback places the result, and
 * loadListener notifies OnFinishListeners and sets the tip; for a large image the tip stays until
 * ImageReadyListener.onReady hides it. After a failure, loadFailed makes a tap on touchCloseView
 * start the load again, and recycle clears the shared callback before reuse.
 */
package com.bravadex.tmreader.ui.image.browser.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.ImageRequestInfo;
import com.bravadex.android.core.imageloader.api.DefaultCallback;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.gif.GifDrawable;
import com.bravadex.android.ui.common.viewpager.Recyclable;
import com.bravadex.tmreader.ui.image.browser.AnimationHelper;
import com.bravadex.tmreader.ui.image.browser.BrowserImageSource;
import com.bravadex.tmreader.ui.image.browser.ImageFileResolver;
import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：ImageBrowseView包含的view:
 * - ZoomImageView
 * - 菊花progress (progressBar, loadingLayout)
 * - 重试按钮 (reloadIcon, reloadLayout)
 * - 触摸关闭view (touchCloseView)
 * - 菊花、重试按钮父布局 (tipLayout)
 * 加载图片的过程：
 * - 设置url
 * - 开启异步任务加载图片
 * - 加载前菊花显示
 * - 都载入后隐藏菊花
 * 加载失败后：
 * - 显示重试按钮
 * - 加载网络图片（点击重试后，设置url，再开启异步任务）
 * - 失败后显示重试按钮
 * - 加载失败后，可以点击屏幕关闭当前图片页面，触摸位置是重试按钮以外的位置
 */
public class ImageBrowseView extends FrameLayout implements Recyclable {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private final static String TAG = "ImageBrowseView";

    /**
     * These three values are read again on every loadImageByUrl call, so a reload started from
     * touchCloseView reuses whatever loadImage and setUA last stored.
     */
    private String mImageUrl = null;
    private String referer = null;
    private String userAgent = null;
    public ZoomImageView zoomImageView = null;
    private ImageView reloadIcon = null;
    private ImageView progressBar = null;
    private View loadingLayout = null;
    private View reloadLayout = null;
    private View touchCloseView = null;
    private View tipLayout = null;
    /**
     * Set by showLoadFailed and reset at the start of each load; while true, a tap on
     * touchCloseView reloads and a single tap on the image reaches clickListener at any scale.
     */
    private boolean loadFailed = false;
    private int retryCount = 0;
    /**
     * The same ColorDrawable is installed as the background in initBackground, so
     * animateBackgroundAlpha and setBackgroundAlpha (through getBackground) act on one object.
     */
    private Drawable backgroundDrawable;
    private ImageLoader imageLoader = null;
    /**
     * One callback instance serves every load made by this view, which is why recycle must clear
     * its raw object before the view is reused.
     */
    private DefaultCallback imageLoadCallback = new ImageLoadCallback();
    private ColorMatrixColorFilter colorFilter;
    /**
     * Stored here because setOnClickListener is overridden and never registers on the frame; it is
     * invoked only from the single-tap handler.
     */
    private OnClickListener clickListener;
    /* 打开参看页图片即在缩放中的标记 */
    public boolean runOpenAnimation = false;

    /**
     * Created on the first add, so null means no listener; the same listener may be added twice
     * and is then notified twice.
     */
    private List<OnFinishListener> listeners;

    public interface OnFinishListener {
        void onFinish(boolean success);
    }

    public ImageBrowseView(Context context) {
        this(context, null);
    }

    public ImageBrowseView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBrowseView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void addOnFinishListener(OnFinishListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnFinishListener>();
        }
        listeners.add(listener);
    }

    public void removeOnFinishListener(OnFinishListener listener) {
        // List.remove(Object) drops only the first matching entry, so a listener added twice needs
        // two removals.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.image_browser_view, this);
        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_imageview);
        loadingLayout = findViewById(R.id.image_loading_layout);
        reloadLayout = findViewById(R.id.reload_layout);
        touchCloseView = findViewById(R.id.touch_close_view);
        tipLayout = findViewById(R.id.image_tip_layout);
        reloadIcon = (ImageView) findViewById(R.id.reload_icon);
        progressBar = (ImageView) findViewById(R.id.progress_bar);

        zoomImageView.setDisplayType(BaseImageViewTouch.DisplayType.FIT_IF_BIGGER);
        zoomImageView.setCenter(0.8f, 3.0f);
        zoomImageView.setDoubleTapEnabled(true);
        zoomImageView.setSingleTapListener(new ImageViewTouch.SingleTapListener() {
            @Override
            public void onSingleTap() {
                // Taps while zoomed are ignored: the listener fires only at scale exactly 1 with
                // an image set, or after a failed load.
                if ((isAtInitialScale() || loadFailed)
                        && clickListener != null) {
                    clickListener.onClick(ImageBrowseView.this);
                }
            }
        });
        touchCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadFailed) {
                    // Taps here do nothing unless the last load failed, in which case loading
                    // restarts with the stored URL.
                    loadImageByUrl();
                }
            }
        });

        initBackground();

        // onReady fires when the large-image path has finished decoding, and it is what hides the
        // tip left visible by loadListener.
        zoomImageView.setOnImageEventListener(new ImageReadyListener());
    }

    @SuppressLint("NewApi")
    private void initBackground() {
        backgroundDrawable = new ColorDrawable(Color.BLACK);
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    private void animateBackgroundAlpha(int start, int end) {
        // ObjectAnimator calls the drawable's setAlpha through the "alpha" property, stepping ints
        // from start to end over 300 ms with deceleration, e.g. 0 to 255 when opening.
        ObjectAnimator animator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", start, end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    public void setBackgroundAlpha(int alpha) {
        // getBackground returns the ColorDrawable from initBackground unless another background
        // has since been set on this view.
        getBackground().setAlpha(alpha);
    }

    /**
     * 打开图片并显示动画
     */
    public void openImageWithAnimation(final Rect rect) {
        // Deferred with post so the visibility change and animation run later on the UI thread
        // rather than inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                if (!zoomImageView.isShown()) {
                    setZoomImageShow(true);
                }
                zoomImageView.animateFromRect(true, null, rect);
                setBackgroundAlpha(255);
                // The animator begins at 0, so the fade starts from transparent even though the
                // alpha was just set to 255.
                animateBackgroundAlpha(0, 255);
            }
        });
    }

    /**
     * 关闭图片并显示动画
     */
    public boolean closeImageWithAnimation(Rect rect, Runnable endRunnable) {
        // The result of animateFromRect is passed back unchanged; the background fades out whether
        // or not the rect was valid.
        boolean validRect = zoomImageView.animateFromRect(false, endRunnable, rect);
        animateBackgroundAlpha(255, 0);
        return validRect;
    }

    public void setOpenImageAnimationListener(ZoomImageView.AnimatorListenerWrapper wrapper) {
        zoomImageView.setOpenImageAnimationListener(wrapper);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnSetImageBitmapListener(ZoomImageView.ImageSetListener listener) {
        zoomImageView.setOnSetImageBitmapListener(listener);
    }

    public void setOnLayoutChangeListener(BaseImageViewTouch.OnLayoutChangeListener listener) {
        zoomImageView.setOnLayoutChangeListener(listener);
    }

    public void setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public boolean isZoomed() {
        return zoomImageView.isAnimating();
    }

    public void loadImage(String url, String referer) {
        // The user agent is not a parameter here, so setUA must be called before this for the
        // header to be sent.
        mImageUrl = url;
        this.referer = referer;
        loadImageByUrl();
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
        colorFilter = colorMatrixColorFilter;
    }

    public void setUA(String UA) {
        this.userAgent = UA;
    }

    public Matrix getImageViewMatrix() {
        return zoomImageView != null ? zoomImageView.getImageViewMatrix() : null;
    }

    public View getImageView() {
        return zoomImageView;
    }

    public Bitmap getImageViewBitmap() {
        if (zoomImageView != null) {
            Drawable drawable = zoomImageView.getDrawable();
            // Only a BitmapDrawable yields a bitmap; any other drawable, such as a GifDrawable,
            // gives null.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    public void setZoomImageShow(boolean isShow) {
        if (zoomImageView != null) {
            // INVISIBLE rather than GONE keeps the view's layout size while hidden.
            zoomImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void hideImage() {
        setZoomImageShow(false);
        setBackgroundAlpha(0);
    }

    public void showImage() {
        setZoomImageShow(true);
        setBackgroundAlpha(255);
    }

    public void setRunOpenAnimation(boolean runOpenAnimation) {
        this.runOpenAnimation = runOpenAnimation;
    }

    public void zoomTo(float xOffset, float yOffset) {
        if (zoomImageView != null) {
            zoomImageView.zoomTo(xOffset, yOffset);
        }
    }

    @Override
    public void recycle() {
        if (zoomImageView != null) {
            Drawable drawable = zoomImageView.getDrawable();
            if (DEBUG) {
                Log.d(TAG, "ImageBroweView#recycle(), drawable = " + drawable);
            }
            // zoomImageView 复用，imageLoadCallback也是复用的，
            // 为了避免新图加载完成后复用情况下被赋值到上一个url的drawable，所以要先把 imageLoadCallback.rawObject 置空
            imageLoadCallback.setRawObject(null);
            // The drawable is detached only after the callback is cleared, so the old image leaves
            // the reused view.
            zoomImageView.setImageDrawable(null);
        }
    }

    public boolean isImageSet() {
        return zoomImageView.isImageSet();
    }

    public boolean isAtInitialScale() {
        // The check is an exact float comparison, so any zoom away from 1f, however small, counts
        // as not initial.
        return zoomImageView != null && zoomImageView.isImageSet() && zoomImageView.getScale() == 1f;
    }

    private LoadCallback loadListener = new LoadCallback() {
        @Override
        public void onComplete(Object o, LoadResult result) {
            // A null result counts as failure, and every OnFinishListener is told the outcome
            // before the tip layout changes.
            boolean finish = false;
            if (result != null && result.success) {
                finish = true;
            }
            if (listeners != null) {
                for (OnFinishListener listener : listeners) {
                    if (listener != null) {
                        listener.onFinish(finish);
                    }
                }
            }
            if (finish) {
                // 大图仍由大图工具加载，加载完成后在 onReady 中隐藏 loading
                boolean loading = result.isLargeImage && ImageFileResolver.resolveCachedFile(String.valueOf(o)) != null;
                if (loading) {
                    setLoadingTipVisible(true);
                } else {
                    setLoadingTipVisible(false);
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, "Failed to load bitmap...");
                }
                // The shared callback's raw object is dropped and the loader is cleared before the
                // failure layout is shown.
                imageLoadCallback.setRawObject(null);
                if (imageLoader != null) {
                    imageLoader.clear();
                }
                System.gc();
                if (retryCount < 0) {
                    if (DEBUG) {
                        Log.d(TAG, "Retry to load the bitmap...");
                    }
                    if (loadImageByUrl()) {
                        retryCount++;
                    }
                } else {
                    showLoadFailed();
                }
            }
        }
    };

    /**
     * Shows the tip layout with only the reload part visible, swaps the spinner animation for the
     * reload icon's enter animation, and arms loadFailed.
     */
    private void showLoadFailed() {
        if (DEBUG) {
            Log.e(TAG, "onLoadImageFailed, show the error layout, url = " + mImageUrl);
        }
        reloadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        tipLayout.setVisibility(View.VISIBLE);
        loadFailed = true;
        AnimationHelper.stopAnimation(progressBar);
        AnimationHelper.playEnterAnimation(reloadIcon);
    }

    /**
     * Hiding affects only the parent tipLayout, leaving its children's own visibility as it was
     * until the next show or failure.
     */
    private void setLoadingTipVisible(boolean visible) {
        if (visible) {
            loadingLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            AnimationHelper.startLoadingAnimation(progressBar);
        } else {
            tipLayout.setVisibility(View.INVISIBLE);
            AnimationHelper.stopAnimation(progressBar);
        }
    }

    /**
     * Returns false only for a null or empty URL, after showing the failure layout; it returns
     * true even with no imageLoader, when nothing is requested.
     */
    public boolean loadImageByUrl() {
        String url = mImageUrl;
        String ref = referer;
        String userAgent = this.userAgent;
        boolean invalid = TextUtils.isEmpty(url);
        if (DEBUG) {
            Log.i(TAG, "loadImageByUrl   url = " + url + "   invalid = " + invalid);
        }
        if (invalid) {
            // 显示重试按钮: 1、加载前地址无效时显示，2、加载图片失败时显示
            showLoadFailed();
            return false;
        }
        // The flag is consumed here, so only the first load after setRunOpenAnimation(true) skips
        // the spinner and hides every tip.
        if (!runOpenAnimation) {
            // 显示 loading 提示
            setLoadingTipVisible(true);
        } else {
            // 没有显示，有动画显示
            loadingLayout.setVisibility(View.INVISIBLE);
            reloadLayout.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.INVISIBLE);
            runOpenAnimation = false;
        }
        // Cleared before the request so that a tap during loading does not trigger a second load.
        loadFailed = false;
        if (imageLoader != null) {
            ImageRequest request = new ImageRequest(url, ref, userAgent);
            imageLoader.load(request, imageLoadCallback, loadListener);
        }
        return true;
    }

    /**
     * The color filter is applied to the decoded drawable, so it reaches GIFs and ordinary images
     * but not the large-image path, which loads from a file.
     */
    private class ImageLoadCallback extends DefaultCallback {
        @Override
        public void onComplete(LoadResult result) {
            if (result == null) {
                return;
            }
            Drawable drawable = result.drawable;
            if (colorFilter != null && drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
            // The checks run in order, GIF first, then large image, then any drawable; a null
            // drawable on a result that is not large leaves the view unchanged.
            if (drawable instanceof GifDrawable) {
                // gif 图作为 drawable 直接放到 zoomImageView(ImageView) 显示
                zoomImageView.setImageDrawable(drawable);
            } else if (result.isLargeImage) {
                // 大图通过缓存文件交给大图工具加载
                File file = ImageFileResolver.resolveCachedFile(String.valueOf(result.data));
                // With no cached file nothing is shown; loadListener makes the same file check, so
                // in that case it hides the spinner.
                if (file == null) {
                    return;
                }
                zoomImageView.setImage(BrowserImageSource.fromUri(Uri.fromFile(file)));
            } else if (drawable != null) {
                zoomImageView.setImageDrawable(drawable);
            }
        }

        @Override
        public boolean isSupportGif() {
            // Tells the loader that GIF results are wanted; they arrive as GifDrawable and are
            // handled above.
            return true;
        }
    }

    private static class ImageRequest extends ImageRequestInfo {
        private final String mUrl;
        /**
         * One map per request; each getHeaders call adds to it again, overwriting the same keys.
         */
        private final HashMap<String, String> headers = new HashMap<>();
        private final String refererUrl;
        private final String userAgent;

        public ImageRequest(String url, String ref, String userAgent) {
            this.mUrl = url;
            this.refererUrl = ref;
            this.userAgent = userAgent;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Each header is sent only when its value is neither null nor empty.
            if (!TextUtils.isEmpty(refererUrl)) {
                headers.put("referer", refererUrl);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                headers.put("User-Agent", userAgent);
            }
            return headers;
        }
    }

    private class ImageReadyListener extends SubsamplingScaleImageView.SimpleImageEventListener {
        @Override
        public void onReady() {
            super.onReady();
            // Hides the spinner first, then moves the image to the top.
            setLoadingTipVisible(false);
            zoomImageView.animateToTop();
        }
    }
}
