/*
 * Activity base that hands its action bar, content view, status bar tint, keyboard tracking and
 * extra views to an ActionBarFragment delegate, and forwards most public calls straight to it. The
 * delegate is made in the constructor. In onCreate it gets a ContentViewContext, this activity as
 * its ActionBarInterface and the intent, all before its own onCreate runs. Content set through
 * setContentView goes to the delegate first; initContentView then asks ActivityState for the
 * delegate's view, wraps it and installs the result through BaseActivity.setContentView. The
 * ActionBarInterface callbacks here are empty or return null or 0.
 */
package com.bravadex.tmreader.app;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.bravadex.tmreader.ui.state.ActivityState;

import java.util.List;

/**
 * 支持actionbar的Activity基类
 * <p/>
 */
public abstract class BaseActionBarActivity extends BaseActivity implements ActionBarInterface {

    /**
     * Receives nearly every call this class forwards. It is replaced only through
     * setActionBarDelegate.
     */
    private ActionBarFragment actionBarDelegate;
    /**
     * When true, onCreate builds and installs the delegate's view itself, without waiting for a
     * setContentView call.
     */
    private boolean customContentView;

    /**
     * Must be called before onCreate to take effect there, because onCreate reads
     * customContentView once. It also turns that flag on.
     */
    protected void setActionBarDelegate(ActionBarFragment delegate) {
        actionBarDelegate = delegate;
        customContentView = true;
    }

    protected final void setCustomContentView(boolean custom) {
        customContentView = custom;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers have run.
     */
    protected ActionBarFragment createActionBarDelegate() {
        return new DefaultActionBarDelegate();
    }

    public BaseActionBarActivity() {
        actionBarDelegate = createActionBarDelegate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar; the action bar comes from the delegate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionBarDelegate.initialize(new ContentViewContext(this), null);
        actionBarDelegate.setActionBarInterface(this);
        actionBarDelegate.setIntent(getIntent());
        // The delegate is fully wired with context, interface and intent before its onCreate,
        // which receives null arguments here.
        actionBarDelegate.onCreate(null, null);
        if (customContentView) {
            initContentView();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's layout_ attributes are not turned into layout
        // params; the view then follows the View overload.
        View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        // Order matters: the content is handed over and the old root cleared before
        // initContentView asks ActivityState for the delegate's view.
        actionBarDelegate.setContentView(view);
        actionBarDelegate.setRootView(null);
        initContentView();
    }

    protected final void initContentView() {
        View content = ActivityState.createViewIfNeed(actionBarDelegate,
                null, new ContentViewContext(this));
        // super is BaseActivity.setContentView(View), which may wrap the view again for slide-back
        // before the platform sees it. onContentViewInitialized runs only after that.
        super.setContentView(wrapContentView(content));
        onContentViewInitialized();
    }

    public void setContentViewFullScreen(boolean fullScreen) {
        actionBarDelegate.setContentViewFullScreen(fullScreen);
    }

    protected void onContentViewInitialized() {
    }

    /**
     * Subclasses can override this to place the delegate's view inside another layout; the
     * returned view is the one installed.
     */
    protected View wrapContentView(View contentView) {
        return contentView;
    }

    public ViewGroup getRootContainer() {
        return actionBarDelegate.getRootContainer();
    }

    public void setActionBarMode(ActionBarMode mode) {
        actionBarDelegate.setActionBarMode(mode);
    }

    public void setWatchKeyboardStatusFlag(boolean isWatchKeyboard) {
        actionBarDelegate.setWatchKeyboardStatusFlag(isWatchKeyboard);
    }

    public void setActionBarBackgroundColor(int color) {
        actionBarDelegate.setActionBarBackgroundColor(color);
    }

    public ActionBar getBdActionBar() {
        return actionBarDelegate.getBdActionBar();
    }

    public void showActionBar(boolean visible) {
        actionBarDelegate.showActionBar(visible);
    }

    public void showActionBarShadow(boolean visible) {
        actionBarDelegate.showActionBarShadow(visible);
    }

    public void setActionBarShadowAlpha(float alpha) {
        actionBarDelegate.setActionBarShadowAlpha(alpha);
    }

    public void setActionBarTitle(String title) {
        actionBarDelegate.setActionBarTitle(title);
    }

    public void setActionBarBackground(int resId) {
        actionBarDelegate.setActionBarBackground(resId);
    }

    @Override
    public void onActionBarBackPressed() {
        onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate may consume the key first. Otherwise BaseActivity's key listener and
        // exit-confirm logic apply.
        if (actionBarDelegate.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The delegate's pause and resume follow this activity's stop and start, not its own pause
        // and resume.
        actionBarDelegate.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        actionBarDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        actionBarDelegate.onDestroy();
    }

    @Override
    public void onRootViewLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setActionBarTitleColorResource(int colorResId) {
        actionBarDelegate.setActionBarTitleColorResource(colorResId);
    }

    public void setActionBarLeftZoneImageSrc(int imageResId) {
        actionBarDelegate.setActionBarLeftZoneImageSrc(imageResId);
    }

    public boolean isKeyboardShown() {
        return actionBarDelegate.isKeyboardShown();
    }

    protected void handleBackWithKeyboard() {
        // With the keyboard up, the hide request goes out at once and the back action follows 300
        // ms later on the main handler, skipped if the activity is finishing by then. The delayed
        // call reaches BaseActivity.onBackPressed, which still does nothing unless the activity is
        // resumed.
        if (isKeyboardShown()) {
            CommonUtils.hideSoftInput(this, findViewById(android.R.id.content));
            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        BaseActionBarActivity.super.onBackPressed();
                    }
                }
            }, 300);
        } else {
            super.onBackPressed();
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        actionBarDelegate.setStatusBarTintEnabled(enabled);
    }

    public void setStatusBarTintColor(int resId) {
        actionBarDelegate.setStatusBarTintColor(resId);
    }

    public void setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode mode) {
        actionBarDelegate.setStatusBarTintMode(mode);
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        return null;
    }

    @Override
    public View onCreateContextActionBar() {
        return null;
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
    }

    @Override
    public void onUpdateOptionsMenuItems(List<MenuItem> menuItems) {
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {
    }

    @Override
    public void onActionBarDoubleClick() {
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
    }

    @Override
    public void onKeyboardPopup(boolean isShown) {
    }

    public void addCustomView(View view) {
        actionBarDelegate.addCustomView(view);
    }

    public void addFooterView(View view) {
        actionBarDelegate.addFooterView(view);
    }

    @Override
    public int getCustomViewTopMargin() {
        return 0;
    }

    public int getKeyboardHeight() {
        return actionBarDelegate.getKeyboardHeight();
    }

    /**
     * Default delegate whose view is just the content view passed in through setContentView.
     */
    private static class DefaultActionBarDelegate extends ActionBarFragment {
        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getContentView();
        }
    }

    /**
     * Context holder given to the delegate and to ActivityState. It takes the tint manager from
     * the activity when the activity is a SystemBarTintHost, and from the base holder otherwise.
     */
    private static class ContentViewContext extends ActivityState.ContextHolder {

        ContentViewContext(Context context) {
            super(context);
        }

        @Override
        public BaseSystemBarTintManager getSystemBarTintManager() {
            Context context = getContext();
            return context instanceof SystemBarTintHost ?
                    ((SystemBarTintHost) context).getSystemBarTintManager() : super.getSystemBarTintManager();
        }
    }
}
