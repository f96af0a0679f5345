/*
 * Shows a swipeable, zoomable image browser. start() parks a LaunchParams in TempStore under a
 * fixed key and launches the given Activity class, and onCreate reads it back, finishing at once
 * if it is missing or has no items. When the source rectangle is non-empty and the start image's
 * file is cached, the activity opens with no window transition and zooms the start image out of
 * that rectangle, showing the action bar and index view only when that ends; otherwise they show
 * immediately. A ViewPager with the nested adapter binds the ImageItems, flags the start page for
 * the open animation and routes taps to back or chrome toggling. Back zooms the start image back
 * into the rectangle when that page is still showing.
 */
package com.bravadex.tmreader.ui.image.browser;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ViewAnimator;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActionBarActivity;
import com.bravadex.tmreader.ui.image.browser.ui.ImageActionView;
import com.bravadex.tmreader.ui.image.browser.ui.ImageBrowseView;
import com.bravadex.tmreader.ui.image.browser.ui.ImagePagerAdapter;
import com.bravadex.tmreader.ui.image.browser.ui.ZoomImageView;
import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;

/**
 * 支持缩放查看图片的
 */
public class ImageBrowserActivity extends BaseActionBarActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Key under which start() stores the LaunchParams and onCreate retrieves them; the params
     * travel outside the Intent.
     */
    private static final String KEY_LAUNCH_PARAMS = "image_browser_activity_data_params";

    private ActionBar mActionBar;
    private ImageActionView actionView;
    private LaunchParams launchParams;

    private ViewPager mViewPager;
    /**
     * True only when applyTheme saw a non-empty source rect; decides whether init runs the open
     * animation and whether back runs the closing one.
     */
    private boolean openAnimationEnabled = false;
    /**
     * Copy of the source rect; runOpenAnimationAt shifts it in place by the content view's top
     * offset, and runFinishAnimation closes into the shifted value.
     */
    private Rect originRect;

    private ImageBrowserPagerAdapter pagerAdapter;
    /**
     * Set in updateIndexText and used as the total in the page index text.
     */
    private int imageCount;

    public static void start(Context context, Class<? extends Activity> cls, LaunchParams params) {
        if (params == null) {
            return;
        }

        // The animation needs a non-empty source rect and a cached file for the start image;
        // otherwise the rect is cleared on the params.
        boolean hasAnimation = isValidRect(params.getSourceRect());
        if (hasAnimation) {
            ImageItem headerItem = params.getItems().get(params.getValidStartIndex());
            if (!ImageFileResolver.hasCachedFile(headerItem.getUrl())) {
                // 没有图片文件不能展示动画
                hasAnimation = false;
                // Nulling the rect on the shared params makes applyTheme in the new activity see
                // no animation as well.
                params.setSourceRect(null);
            }
        }

        TempStore.put(KEY_LAUNCH_PARAMS, params);
        Intent intent = new Intent(context, cls);
        intent.putExtra("need_change_window_brightness", params.isFinishOnTouch());
        ActivityUtils.startActivityFromContext(context, intent);
        if (hasAnimation) {
            // No window transition, since the zoom from the source rect acts as the entry
            // animation.
            ActivityUtils.transitionNone();
        } else {
            // 如果没有动画，需要设置默认动画
            switch (params.getOpenType()) {
                case FADE:
                    ActivityUtils.transitionFade();
                    break;
                case LEFTRIGHT:
                    ActivityUtils.transitionRight();
                    break;
                default:
                    ActivityUtils.transitionRight();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideScrollEnabled(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        super.onCreate(savedInstanceState);

        // Anything other than a LaunchParams, including a missing entry, leaves launchParams null,
        // and the check below finishes the activity.
        Object object = TempStore.get(KEY_LAUNCH_PARAMS);
        if (object instanceof LaunchParams) {
            launchParams = (LaunchParams) object;
        }

        if (launchParams == null || launchParams.getItems() == null || launchParams.getItems().isEmpty()) {
            finish();
            return;
        }

        // Theme and orientation are applied before setContentView so the layout is inflated under
        // them.
        applyTheme();
        applyOrientation();

        setContentView(R.layout.image_browser_activity_layout);
        showActionBarShadow(false);

        mActionBar = getBdActionBar();
        if(mActionBar != null) {
            mActionBar.setVisibility(View.GONE);
            setActionBarBackgroundColor(ContextCompat.getColor(this, R.color.actionbar_img_background));
        }

        init();
    }

    public LaunchParams getLaunchParams() {
        return launchParams;
    }

    private void applyOrientation() {
        if (launchParams == null) {
            return;
        }

        // Returns when the current orientation already matches: thumbnails want portrait,
        // otherwise landscape. Example: isShowThumbnails false on a portrait screen requests
        // landscape.
        if (ActivityUtils.isPortrait(this) == launchParams.isShowThumbnails()) {
            return;
        }

        boolean forcePortrait = launchParams.isShowThumbnails();
        if (!forcePortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void applyTheme() {
        final boolean fullScreen = launchParams.isFullScreen();

        Rect srcRect = launchParams.getSourceRect();
        boolean hasAnimation = isValidRect(srcRect);
        if (hasAnimation) {
            originRect = new Rect(srcRect);
            openAnimationEnabled = true;
        }

        // Neither full screen nor animated: the no-action-bar theme is set. Animated but not full
        // screen: only the fullscreen window flag is cleared. Full screen: nothing changes here.
        if (!fullScreen && !hasAnimation) {
            setTheme(R.style.Theme_AppCompat_NoActionBar);
        } else if (!fullScreen) {
            Window window = getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void init() {
        actionView = (ImageActionView) findViewById(R.id.image_function_view);
        mViewPager = (ViewPager) findViewById(R.id.image_browser_viewpager);

        pagerAdapter = new ImageBrowserPagerAdapter(this);
        pagerAdapter.setLaunchParams(launchParams);
        // The adapter reads originRect when the start page is first bound, to flag that page for
        // the open animation.
        pagerAdapter.setOriginRect(originRect);
        mViewPager.setAdapter(pagerAdapter);
        pagerAdapter.setImageLoader(ImageLoader.getInstance());
        pagerAdapter.setItems(launchParams.getItems());

        int startingIndex = launchParams.getValidStartIndex();
        // Jumps without smooth scrolling so no intermediate pages are passed through.
        mViewPager.setCurrentItem(startingIndex, false);

        actionView.setNightMode(launchParams.isAllowShare());

        setupListeners();

        if (openAnimationEnabled) {
            runOpenAnimationAt(startingIndex);
        } else {
            // Without an open animation the chrome shows at once; with one it waits for the
            // animation end set up in openImage.
            showChromeAfterAnimation();
        }

        // For manufacturer and model pairs accepted by KeyVerifier, the pager draws with a
        // software layer.
        if (KeyVerifier.verify(Build.MANUFACTURER, Build.MODEL)) {
            mViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void setupListeners() {
        updateIndexText();
        // Save stays disabled until updateSaveState finds the current page's image set.
        actionView.setSaveEnable(false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 切换页面时更新保存按钮状态
                ImageBrowserActivity.this.updateSaveState();

                // 更新 index 文案
                if (launchParams.isZoomEnabled()) {
                    // Shows the index only when zoom is enabled, matching the visibility chosen in
                    // updateIndexText.
                    actionView.setIndexText(position, imageCount);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        actionView.setActionListener(new ImageActionView.ActionListener() {
            @Override
            public void onAction(ImageActionView.Action action) {
                // Subclasses override handleAction to consume an action; anything not consumed
                // reaches the default handling below.
                if (handleAction(action)) {
                    return;
                }
                onActionClicked(action);
            }
        });
    }

    private void onActionClicked(ImageActionView.Action action) {
        switch (action) {
        case SAVE_IMAGE:
            saveCurrentImage();
            break;
        default:
            break;
        }
    }

    private void updateIndexText() {
        imageCount = launchParams.getItems().size();

        if (launchParams.isZoomEnabled()) {
            actionView.setIndexTextVisible(true);
            // Shows the start index because this runs before any page change; later pages update
            // through onPageSelected.
            int currentItem = launchParams.getValidStartIndex();
            actionView.setIndexText(currentItem, imageCount);
        } else {
            actionView.setIndexTextVisible(false);
        }
    }

    public void updateSaveState() {
        int currentItem = mViewPager.getCurrentItem();
        // If the current position has no ImageBrowseView, the save state is left as it was.
        View view = pagerAdapter.getView(currentItem);
        if (!(view instanceof ImageBrowseView)) {
            return;
        }

        ImageBrowseView imageBrowseView = (ImageBrowseView) view;
        boolean enable = imageBrowseView.isImageSet();
        actionView.setSaveEnable(enable);
    }

    private void saveCurrentImage() {
        int currentItem = mViewPager.getCurrentItem();
        // Indexes the items list by pager position, so pages must map one to one onto the items.
        ImageItem imageItem = launchParams.getItems().get(currentItem);
        if (imageItem == null) {
            return;
        }

        String url = imageItem.getUrl();
        ImageDownloader downloader = new ImageDownloader(this);
        downloader.download(url);
    }

    private void runOpenAnimationAt(final int index) {
        // Posted so it runs after the pager has laid out and created the start page's view.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // 非全屏的时候，到的 rect top 有偏移
                View contentView = findViewById(android.R.id.content);
                if (contentView != null) {
                    int[] locationInWindow = new int[2];
                    contentView.getLocationInWindow(locationInWindow);
                    // Example: with the content view at window y 75, a rect with top 300 moves to
                    // top 225, relative to the content view.
                    int offset = locationInWindow[1];
                    originRect.offset(0, -offset);
                }

                View view = pagerAdapter.getView(index);
                if (view instanceof ImageBrowseView) {
                    openImage((ImageBrowseView) view, originRect);
                }
            }
        });
    }

    private void openImage(final ImageBrowseView view, final Rect originRect) {
        // The chrome appears when the open animation ends.
        view.setOpenImageAnimationListener(new ZoomImageView.AnimatorListenerWrapper(null) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showChromeAfterAnimation();
            }
        });

        // Hidden before the animation starts; a failed load restores it with showImage.
        view.hideImage();
        if (view.isImageSet()) {
            view.openImageWithAnimation(originRect);
        } else {
            // Image not loaded yet: wait for the load, then animate on success or show it plainly
            // with the chrome on failure; the listener removes itself so it runs once.
            view.addOnFinishListener(new ImageBrowseView.OnFinishListener() {
                @Override
                public void onFinish(boolean isLoadSuccess) {
                    if (DEBUG) {
                        LogUtils.debug("ImageBrowserActivity", "====imageLoadFinish====" + isLoadSuccess);
                    }

                    if (isLoadSuccess) {
                        view.openImageWithAnimation(originRect);
                    } else {
                        view.showImage();
                        showChromeAfterAnimation();
                    }
                    view.removeOnFinishListener(this);
                }
            });
        }
    }

    /**
     * 手动切换 ActionBar 及 IndexTextView 的显示隐藏
     */
    public void toggleChrome() {
        // Counts as visible if either part is shown, so partly visible chrome is hidden on toggle.
        boolean isVisible = mActionBar.isShown() || actionView.isShown();
        setChromeVisible(!isVisible);
    }

    /**
     * (显示/隐藏)icon_title
     */
    public void setChromeVisible(boolean show) {
        if (show) {
            // Showing brings up the action bar only when saving is enabled and the index view only
            // when the indicator is on; hiding applies to both regardless.
            if (launchParams.isSaveEnabled()) {
                if (!mActionBar.isShown()) {
                    ViewAnimator.slideView(mActionBar, true, false, null);
                }
            }
            if (launchParams.isShowIndicator()) {
                if (!actionView.isShown()) {
                    ViewAnimator.slideView(actionView, true, true, null);
                }
            }
        } else {
            if (mActionBar.isShown()) {
                ViewAnimator.slideView(mActionBar, false, true, null);
            }
            if (actionView.isShown()) {
                ViewAnimator.slideView(actionView, false, false, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without an open animation the normal back handling runs.
        if (!openAnimationEnabled) {
            super.onBackPressed();
            return;
        }

        // The chrome is hidden before the closing zoom starts.
        setChromeVisibility(false);

        runFinishAnimation(new FinishCallback() {
            @Override
            public void onFinish(int state) {
                // Finishes first, then overridePendingTransition replaces the close transition
                // according to state.
                ImageBrowserActivity.super.onBackPressed();

                // 覆盖原 Activity 关闭动画
                switch (state) {
                // ANIM_NONE follows the completed zoom back into the rect, so no system transition
                // plays.
                case ANIM_NONE:
                    overridePendingTransition(0, 0);
                    break;
                case ANIM_FADE:
                    overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
                    break;
                case ANIM_SHRINK:
                    // ANIM_SHRINK uses the same fade transition as ANIM_FADE.
                    overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
                    break;
                default:
                    break;
                }
            }
        });
    }

    private interface FinishCallback {

        int ANIM_NONE = 0;
        int ANIM_FADE = 1;
        int ANIM_SHRINK = 2;

        void onFinish(int state);

    }

    private void runFinishAnimation(final FinishCallback callback) {
        final int currentItem = mViewPager.getCurrentItem();

        // 加载回退时加载了非第一张，直接退出
        final int headIndex = launchParams.getValidStartIndex();
        // Paged away from the start image: the source rect belongs only to that image, so the
        // activity fades out instead.
        if (currentItem != headIndex) {
            callback.onFinish(FinishCallback.ANIM_FADE);
            return;
        }

        if (pagerAdapter == null) {
            callback.onFinish(FinishCallback.ANIM_FADE);
            return;
        }

        View view = pagerAdapter.getView(currentItem);
        if (!(view instanceof ImageBrowseView)) {
            callback.onFinish(FinishCallback.ANIM_FADE);
            return;
        }

        // 有大图显示，做一个缩小的动画
        final ImageBrowseView browseView = (ImageBrowseView) view;
        // Zoomed image: returns without calling the callback, so this back press neither animates
        // nor finishes, although onBackPressed has already hidden the chrome.
        if (browseView.isZoomed()) {
            return;
        }

        // 移除动画回调
        browseView.setOpenImageAnimationListener(null);

        // The Runnable reports ANIM_NONE once the closing zoom completes; a false result means no
        // animation, and finishing proceeds with ANIM_SHRINK.
        boolean result = browseView.closeImageWithAnimation(originRect, new Runnable() {
            @Override
            public void run() {
                callback.onFinish(FinishCallback.ANIM_NONE);
            }
        });

        if (!result) {
            // 不能播放动画，直接结束
            callback.onFinish(FinishCallback.ANIM_SHRINK);
        }
    }

    private void showChromeAfterAnimation() {
        // Null only when onCreate finished early for lack of params.
        if (launchParams == null) {
            return;
        }

        setChromeVisibility(true);
    }

    /**
     * Unlike setChromeVisible, this switches visibility directly without sliding animations.
     */
    private void setChromeVisibility(boolean visible) {
        if (visible) {
            if (launchParams.isShowIndicator()) {
                actionView.setVisibility(View.VISIBLE);
            }
            if(launchParams.isSaveEnabled() && mActionBar != null){
                mActionBar.setVisibility(View.VISIBLE);
            }
        } else {
            actionView.setVisibility(View.GONE);
            if(mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isValidRect(Rect rect) {
        // Null or empty rects (zero or negative width or height) mean no open or close animation.
        return rect != null && !rect.isEmpty();
    }

    /**
     * 处理Action按钮的点击事件， 如果已处理，就返回true，否则返回false
     */
    protected boolean handleAction(ImageActionView.Action action){
        // The default consumes nothing, so SAVE_IMAGE falls through to saving; subclasses return
        // true to take over an action.
        return false;
    }

    private static class ImageBrowserPagerAdapter extends ImagePagerAdapter<ImageItem> {

        private LaunchParams launchParams;
        private Rect originRect;
        private ImageBrowserActivity activity;

        /**
         * Lets only the first bind of the start page set the open-animation flag, so rebinding
         * that page after scrolling away does not trigger it again.
         */
        private boolean firstBind = true;

        public ImageBrowserPagerAdapter(ImageBrowserActivity context) {
            super(context);
            activity = context;
        }

        public void setLaunchParams(LaunchParams launchParams) {
            this.launchParams = launchParams;
        }

        public void setOriginRect(Rect originRect) {
            this.originRect = originRect;
        }

        @Override
        protected void bindItem(ImageBrowseView browseView, ImageItem data, int position) {
            String url = data.getUrl();
            String caption = data.getCaption();
            if (firstBind && launchParams.getValidStartIndex() == position) {
                browseView.setRunOpenAnimation(isValidRect(originRect));
                firstBind = false;
            }
            browseView.setColorMatrixColorFilter(launchParams.getColorFilter());
            browseView.loadImage(url, caption);
        }

        @Override
        protected void onItemClick(View view, int position) {
            LaunchParams.BrowseMode browseMode = launchParams.getBrowseMode();
            // PREVIEW taps act like back, including the closing zoom; DETAILS taps toggle the
            // chrome; any other mode ignores taps.
            if (browseMode == LaunchParams.BrowseMode.PREVIEW) {
                activity.onBackPressed();
            } else if (browseMode == LaunchParams.BrowseMode.DETAILS) {
                activity.toggleChrome();
            }
        }

        @Override
        protected void onImageFinished() {
            super.onImageFinished();
            // After an image finishes loading, the save state is refreshed for the current page,
            // which need not be the page that loaded.
            activity.updateSaveState();
        }
    }

}
