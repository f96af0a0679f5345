/*
 * Full-screen image pager that opens from a list of image items, optionally zooming the start
 * image out of a caller-supplied rectangle and back into it on exit. The static launch stores the
 * parameters in ObjectCache and starts the activity. onCreate reads them back, applies theme and
 * orientation before inflating the layout, and init wires the ViewPager adapter, action view and
 * listeners. The source rectangle is shared by the open animation, the adapter's first bind and
 * the close animation in onBackPressed. Chrome (action bar and action view) stays hidden until the
 * open animation ends or fails, or is shown at once when there is no rectangle.
 */
package com.melnetro.android.ui.image.browser;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.core.imageloader.api.ImageLoaderProvider;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.android.utils.cache.ObjectCache;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarBaseActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.image.browser.ui.ImageActionView;
import com.melnetro.android.ui.image.browser.ui.ImagePageView;
import com.melnetro.android.ui.image.browser.ui.ImagePagerAdapter;
import com.melnetro.android.ui.image.browser.ui.ZoomImageView;

public class ImageBrowserActivity extends ActionBarBaseActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private LaunchParams launchParams;
    
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private PagerAdapter pagerAdapter;
    private ImageActionView actionView;

    private Rect sourceRect;
    private boolean hasSourceRect = false;

    private int pageCount;

    /**
     * Hands params to the activity through ObjectCache rather than the intent, so a null params
     * does nothing and the activity will finish if nothing is cached.
     */
    public static void launch(Context context, Class<? extends Activity> activityClass, LaunchParams params) {
        if (null != params) {
            // A zoom transition is only used when the bounds are non-empty and the start item can
            // be shown; otherwise bounds are cleared so the activity also skips its open and close
            // animations.
            boolean forward = isValidRect(params.getBounds());

            // Because getStartIndex clamps out-of-range values to 0, the index checks here fail
            // only for an empty list; e.g. an empty list gives index 0 >= size 0, which drops the
            // zoom.
            if (forward && (params.getItems() == null || params.getStartIndex() < 0
                    || params.getStartIndex() >= params.getItems().size()
                    || !UrlUtils.isValidUrl(params.getItems().get(
                    params.getStartIndex()).getUrl()))) {
                forward = false;
                params.setBounds(null);
            }

            ObjectCache.put("image_browser_activity_data_params", params);
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("need_change_window_brightness", params.isChangeBrightness());
            ActivityHelper.startActivity(context, intent);
            if (forward) {
                ActivityHelper.applyZoomTransition();
            } else {
                // Without a zoom, the open type picks the transition, and any unknown type falls
                // back to the slide.
                switch (params.getOpenType()) {
                    case FADE:
                        ActivityHelper.applyFadeTransition();
                        break;
                    case LEFTRIGHT:
                    default:
                        ActivityHelper.applySlideTransition();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 状态栏
        setStatusBarEnabled(false);

        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        super.onCreate(savedInstanceState);

        // Reads the params stored by launch; anything that is not a LaunchParams is ignored and
        // leads to finish below.
        Object o = ObjectCache.get("image_browser_activity_data_params");
        if (o instanceof LaunchParams) {
            launchParams = (LaunchParams) o;
        }

        if (launchParams == null || launchParams.getItems() == null
                || launchParams.getItems().isEmpty()) {
            finish();
        } else {
            // theme
            applyTheme();

            // orientation
            applyOrientation();

            setContentView(R.layout.image_browser_activity_layout);

            showActionBarShadow(false);

            // The action bar starts GONE and is revealed later by showChrome or toggleChrome, so
            // the image is unobstructed during the open animation.
            mActionBar = getBdActionBar();
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
                setActionBarBackgroundColor(getResources().getColor(R.color.actionbar_img_background));
            }

            init();
        }
    }

    /**
     * Requests an orientation only when the current one differs from the requested one, avoiding a
     * needless orientation request when they already match.
     */
    private void applyOrientation() {
        if (null != launchParams) {
            boolean isPortrait = ActivityHelper.isPortrait(ImageBrowserActivity.this);
            if (isPortrait != launchParams.isPortrait()) {
                if (!launchParams.isPortrait()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Copies the bounds into sourceRect so later offsetting does not alter the caller's Rect;
     * hasSourceRect then drives the open and close animations.
     */
    private void applyTheme() {
        boolean fullScreen = launchParams.isFullScreen();
        Rect bounds = launchParams.getBounds();
        boolean isTran = isValidRect(bounds);
        if (isTran) {
            sourceRect = new Rect(bounds);
            hasSourceRect = true;
        }

        // With a zoom source but no full-screen request, the full-screen window flag is cleared;
        // only when neither applies is the no-action-bar theme set.
        if (fullScreen || isTran) {
            if (!fullScreen) {
                Window window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } else {
            setTheme(R.style.Theme_AppCompat_NoActionBar);
        }
    }

    private void init() {
        actionView = (ImageActionView) findViewById(R.id.image_function_view);
        mViewPager = (ViewPager) findViewById(R.id.image_browser_viewpager);
        pagerAdapter = new PagerAdapter(this);
        // Adapter gets params and sourceRect before items, so onBindPage can decide on the open
        // animation for the start page.
        pagerAdapter.setLaunchParams(launchParams);
        pagerAdapter.setSourceRect(sourceRect);

        mViewPager.setAdapter(pagerAdapter);
        pagerAdapter.setImageLoader(ImageLoaderProvider.getImageLoader());

        pagerAdapter.setItems(launchParams.getItems());

        int index = launchParams.getStartIndex();
        // Jumps to the start page without smooth scrolling so no intermediate pages animate past.
        mViewPager.setCurrentItem(index, false);

        actionView.setNightMode(launchParams.isNightMode());

        setupListeners();

        // With a source rect, chrome appears only after the open animation; otherwise it is shown
        // immediately.
        if (hasSourceRect) {
            scrollToPageAndOpen(index);
        } else {
            showChrome();
        }

        if (DeviceUtils.needSoftwareLayer(Build.MANUFACTURER, Build.MODEL)) {
            mViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Save stays disabled until a page reports a loaded image through updateSaveState.
     */
    private void setupListeners() {
        updateIndexText();
        actionView.setSaveEnable(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSaveState();
                if (launchParams.isShowIndexText()) {
                    actionView.setIndexText(position, pageCount);
                }
            }
        });
        actionView.setActionListener(new ImageActionView.ActionListener() {

            @Override
            public void onAction(ImageActionView.Action action) {
                if (!handleAction(action)) {
                    performAction(action);
                }
            }
        });
    }

    /**
     * Subclass hook: return true to consume an action and skip the default handling in
     * performAction.
     */
    protected boolean handleAction(ImageActionView.Action action) {
        return false;
    }

    /**
     * Only SAVE_IMAGE has a default behaviour; other actions are ignored unless handleAction
     * consumed them.
     */
    private void performAction(ImageActionView.Action action) {
        switch (action) {
            case SAVE_IMAGE:
                saveCurrentImage();
                break;
            default:
                break;
        }
    }

    private void updateIndexText() {
        pageCount = launchParams.getItems().size();
        if (launchParams.isShowIndexText()) {
            actionView.setIndexTextVisible(true);
            int initPosition = launchParams.getStartIndex();
            actionView.setIndexText(initPosition, pageCount);
        } else {
            actionView.setIndexTextVisible(false);
        }
    }

    /**
     * Enables save only when the current page view is an ImagePageView with its image set; if the
     * page view is absent or of another type, the save state is left unchanged.
     */
    public void updateSaveState() {
        int current = mViewPager.getCurrentItem();
        View child = pagerAdapter.getPageView(current);
        if (child instanceof ImagePageView) {
            boolean set = ((ImagePageView) child).isImageSet();
            actionView.setSaveEnable(set);
        }
    }

    /**
     * Saves the URL of the item at the current pager position, using the same list the adapter was
     * given.
     */
    private void saveCurrentImage() {
        int current = mViewPager.getCurrentItem();
        ImageItem item = launchParams.getItems().get(current);
        if (item != null) {
            String url = item.getUrl();
            new ImageSaver(this).save(url);
        }
    }

    /**
     * @param position 从哪个位置开始
     */
    private void scrollToPageAndOpen(final int position) {
        // Posted so it runs after layout, when the content view's window position and the page
        // view are available.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                View content = findViewById(android.R.id.content);
                if (content != null) {
                    int[] location = new int[2];
                    // Converts sourceRect to content-relative coordinates: e.g. content top at
                    // y=75 and a source top of 300 gives 225. The offset mutates the shared rect,
                    // so the close animation uses the adjusted value too.
                    content.getLocationInWindow(location);
                    int y = location[1];

                    sourceRect.offset(0, -y);
                }
                View child = pagerAdapter.getPageView(position);
                if (child instanceof ImagePageView) {
                    openImageAnimated((ImagePageView) child, sourceRect);
                }
            }
        });
    }

    // 开启启动动画
    private void openImageAnimated(final ImagePageView page, final Rect rect) {
        // Chrome is shown once the open animation finishes.
        page.setOpenImageAnimationListener(new ZoomImageView.ForwardingAnimatorListener(null) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showChrome();
            }
        });
        page.prepareOpenAnimation();
        // If the image is not loaded yet, the animation waits for the load; a failed load cancels
        // it and shows chrome instead.
        if (page.isImageSet()) {
            page.startOpenAnimation(rect);
        } else {
            page.addLoadFinishCallback(new ImagePageView.LoadFinishCallback() {

                @Override
                public void onFinish(boolean success) {
                    if (DEBUG) {
                        Logger.d("ImageBrowserActivity", "====imageLoadFinish====" + success);
                    }
                    if (success) {
                        page.startOpenAnimation(rect);
                    } else {
                        page.cancelOpenAnimation();
                        showChrome();
                    }
                    // Removes itself so the animation is triggered at most once per load.
                    page.removeLoadFinishCallback(this);
                }
            });
        }
    }

    /**
     * Shows chrome only when both parts are hidden; if either is visible, both are hidden.
     */
    public void toggleChrome() {
        boolean hidden = !(mActionBar.isShown() || actionView.isShown());
        setChromeVisible(hidden);
    }

    /**
     * Showing respects the showActionBar and showActionBarFlag settings and animates only parts
     * not already shown; hiding animates whichever part is shown.
     */
    public void setChromeVisible(boolean visible) {
        if (visible) {
            if (launchParams.isShowActionBar() && !mActionBar.isShown()) {
                ViewUtils.animateVisibility(mActionBar, true, false, null);
            }

            if (launchParams.isShowActionBarFlag() && !actionView.isShown()) {
                ViewUtils.animateVisibility(actionView, true, true, null);
            }
        } else {
            if (mActionBar.isShown()) {
                ViewUtils.animateVisibility(mActionBar, false, true, null);
            }
            if (actionView.isShown()) {
                ViewUtils.animateVisibility(actionView, false, false, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!hasSourceRect) {
            super.onBackPressed();
        } else {
            // Chrome is hidden at once so it does not cover the close animation.
            applyChromeVisibility(false);
            // Result 0 means the close animation ran, so no window transition is added; 1 and 2
            // fall back to a fade. If the page is still animating, no callback runs and this back
            // press does not finish the activity.
            exitWithCallback(new FinishCallback() {

                @Override
                public void onFinish(int result) {
                    ImageBrowserActivity.super.onBackPressed();
                    switch (result) {
                        case 0:
                            overridePendingTransition(0, 0);
                            break;
                        case 1: 
                            overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
                            break;
                        case 2: 
                            overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
                            break;    
                    }
                }
            });
        }
    }

    /**
     * The reverse zoom is only attempted on the start page, because sourceRect describes where
     * that image came from; any other page reports 1.
     */
    private void exitWithCallback(FinishCallback callback) {
        int currentPosition = mViewPager.getCurrentItem();
        if (currentPosition == launchParams.getStartIndex() && pagerAdapter != null) {
            View currentPage = pagerAdapter.getPageView(currentPosition);
            if (currentPage instanceof ImagePageView) {
                final ImagePageView imageChild = (ImagePageView) currentPage;
                if (!imageChild.isAnimating()) {
                    // Drops the open-animation listener so an open-animation end cannot call
                    // showChrome during the close.
                    imageChild.setOpenImageAnimationListener(null);
                    boolean run = imageChild.startCloseAnimation(sourceRect, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(0);
                        }
                    });
                    // startCloseAnimation returning false means it did not run, reported as result
                    // 2.
                    if (!run) {
                        callback.onFinish(2);
                    }
                }
            } else {
                callback.onFinish(1);
            }
        } else {
            callback.onFinish(1);
        }
    }

    private void showChrome() {
        if (launchParams != null) {
            applyChromeVisibility(true);
        }
    }

    /**
     * Unlike setChromeVisible, this switches visibility immediately without animation; hiding
     * ignores the launch flags.
     */
    private void applyChromeVisibility(boolean visible) {
        if (visible) {
            if (launchParams.isShowActionBarFlag()) {
                actionView.setVisibility(View.VISIBLE);
            }
            if (launchParams.isShowActionBar() && mActionBar != null) {
                mActionBar.setVisibility(View.VISIBLE);
            }
        } else {
            actionView.setVisibility(View.GONE);
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rect.isEmpty is true when width or height is zero or negative, so only a rect with positive
     * area counts.
     */
    private static boolean isValidRect(Rect bounds) {
        return bounds != null && !bounds.isEmpty();
    }

    /**
     * Binds items to pages and routes page clicks and image-state changes back to the owning
     * activity.
     */
    private static class PagerAdapter extends ImagePagerAdapter<ImageItem> {

        private LaunchParams launchParams;
        private ImageBrowserActivity activity;
        private Rect sourceRect;

        /**
         * Ensures the open animation is armed only on the first bind of the start page, not when
         * the pager later rebinds that position.
         */
        private boolean firstBind = true;

        public PagerAdapter(ImageBrowserActivity activity) {
            super(activity);
            this.activity = activity;
        }

        public void setLaunchParams(LaunchParams launchParams) {
            this.launchParams = launchParams;
        }

        public void setSourceRect(Rect rect) {
            sourceRect = rect;
        }

        @Override
        protected void onBindPage(ImagePageView page, ImageItem item, int position) {
            String url = item.getUrl();
            String defResId = item.getDefResId();

            if (firstBind && launchParams.getStartIndex() == position) {
                // sourceRect is null when there was no valid launch bounds, so the page then skips
                // the open animation.
                page.setRunOpenAnimation(isValidRect(sourceRect));
                firstBind = false;
            }
            page.setColorMatrixColorFilter(launchParams.getColorMatrixColorFilter());
            page.loadImage(url, defResId);
        }

        @Override
        protected void onPageClick(View view, int position) {
            // A click in PREVIEW mode behaves like back (with the close zoom if any); in DETAILS
            // mode it toggles the chrome.
            if (launchParams.getBrowseMode() == LaunchParams.BrowseMode.PREVIEW) {
                activity.onBackPressed();
            } else if (launchParams.getBrowseMode() == LaunchParams.BrowseMode.DETAILS) {
                activity.toggleChrome();
            }
        }

        @Override
        protected void onImageStateChanged() {
            super.onImageStateChanged();

            // Lets the save action become enabled once a page's image finishes loading.
            activity.updateSaveState();
        }
    }

    /**
     * Result codes: 0 after a completed close animation, 1 when not on the start page or no image
     * page exists, 2 when the close animation did not start.
     */
    private interface FinishCallback {
        void onFinish(int result);
    }
}
