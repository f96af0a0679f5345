/*
 * Hosts an activity's UI through an ActionBarDelegate. The delegate is chosen in the constructor
 * by createActionBarState, initialized and bound to this activity in onCreate, and asked to build
 * the view that becomes the real window content. Content reaches the window either from
 * setContentView or, when a delegate was injected through setActionBarDelegate, automatically at
 * the end of onCreate; both paths pass through wrapContentView and end in onContentViewCreated.
 * Lifecycle and key events are forwarded, with onStart and onStop mapped to the delegate's
 * onResume and onPause.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.state.ActivityState;

import java.util.List;

/**
 * 通过{@link ActionBarDelegate}管理ActionBar的Activity基类
 */
public abstract class ActionBarBaseActivity extends BaseActivity implements ActionBarInterface {

    /**
     * Created in the constructor by calling the overridable createActionBarState, so subclass
     * overrides run before the subclass's own field initializers.
     */
    private ActionBarDelegate actionBarDelegate;

    /**
     * When true, onCreate attaches the delegate's view itself instead of waiting for
     * setContentView.
     */
    private boolean contentViewAttached;

    public ActionBarBaseActivity() {
        actionBarDelegate = createActionBarState();
    }

    /**
     * Only useful before onCreate, where the delegate is initialized. Marks content as attached so
     * that onCreate builds the view from this delegate.
     */
    protected void setActionBarDelegate(ActionBarDelegate actionBarDelegate) {
        this.actionBarDelegate = actionBarDelegate;
        this.contentViewAttached = true;
    }

    protected final void setContentViewAttached(boolean attached) {
        this.contentViewAttached = attached;
    }

    protected ActionBarDelegate createActionBarState() {
        // use an empty delegate by default
        return new DefaultActionBarDelegate();
    }

    /**
     * The title feature is requested before any content is attached, since Android requires
     * requestWindowFeature to precede adding content. The delegate gets its view creator, this
     * activity as ActionBarInterface and the launch intent before its own onCreate, and null is
     * passed for saved state.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        actionBarDelegate.initialize(new ContentViewCreator(this), null);
        actionBarDelegate.setActionBarInterface(this);
        actionBarDelegate.setIntent(getIntent());
        actionBarDelegate.onCreate(null, null);

        if (contentViewAttached) {
            attachContentView();
        }
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Inflates without a parent, so the layout root's layout_ attributes are not applied. The
        // call routes through the virtual setContentView(View), which subclasses may override.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View contentView) {
        actionBarDelegate.setContentView(contentView);
        attachContentView();
    }

    /**
     * Asks ActivityState for the delegate's view and lets wrapContentView replace it. It then
     * installs the result with Activity.setContentView and finally runs onContentViewCreated.
     */
    protected final void attachContentView() {
        super.setContentView(wrapContentView(ActivityState.createViewIfNeed(actionBarDelegate, null, new ContentViewCreator(this))));
        onContentViewCreated();
    }

    protected View wrapContentView(View contentView) {
        return contentView;
    }

    protected void onContentViewCreated() {
        // 子类可重写
    }

    public void setContentViewFullScreen(boolean isFullScreen) {
        actionBarDelegate.setContentViewFullScreen(isFullScreen);
    }

    public ViewGroup getRootContainer() {
        return actionBarDelegate.getRootContainer();
    }

    public void setActionBarMode(final ActionBarMode mode) {
        actionBarDelegate.setActionBarMode(mode);
    }

    /**
     * 设置该Activity是否需要监控键盘的状态
     *
     * @param watchKeyboardStatus True表示需要监控，False表示忽略
     */
    public void setWatchKeyboardStatusFlag(boolean watchKeyboardStatus) {
        actionBarDelegate.setWatchKeyboardStatusFlag(watchKeyboardStatus);
    }

    public void setActionBarBackgroundColor(final int bgColor) {
        actionBarDelegate.setActionBarBackgroundColor(bgColor);
    }

    public ActionBar getBdActionBar() {
        return actionBarDelegate.getBdActionBar();
    }

    public void showActionBarShadow(final boolean isShowShadow) {
        actionBarDelegate.showActionBarShadow(isShowShadow);
    }

    public void setActionBarShadowAlpha(float shadowAlpha) {
        actionBarDelegate.setActionBarShadowAlpha(shadowAlpha);
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
        // Activity can overwrite it.
    }

    public void setActionBarTitle(final String text) {
        actionBarDelegate.setActionBarTitle(text);
    }

    public void setActionBarBackground(final int id) {
        actionBarDelegate.setActionBarBackground(id);
    }

    @Override
    public void onActionBarBackPressed() {
        onBackPressed();
    }

    @Override
    public View onCreateContextActionBar() {
        return null;
    }

    @Override
    public void onCreateOptionsMenuItems(com.melnetro.android.app.ActionBar actionBar) {
    }

    @Override
    public void onUpdateOptionsMenuItems(List<ActionMenuItem> menuItems) {
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem menuItem) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate sees the key first; normal activity handling runs only when it returns
        // false.
        if (actionBarDelegate.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public com.melnetro.android.app.ActionBar getDefaultContextActionBar() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The delegate's pause and resume follow activity stop and start, not activity pause and
        // resume.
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

    public void setActionBarTitleColorResource(int colorResId) {
        actionBarDelegate.setActionBarTitleColorResource(colorResId);
    }

    public void setActionBarLeftZoneImageSrc(final int imageResId) {
        actionBarDelegate.setActionBarLeftZoneImageSrc(imageResId);
    }

    @Override
    public void onKeyboardPopup(boolean isShown) {

    }

    public boolean isKeyboardShown() {
        return actionBarDelegate.isKeyboardShown();
    }

    /**
     * When the keyboard is up, it is hidden first and the back press is replayed 300 ms later,
     * unless the activity is finishing by then. ActionBarBaseActivity.super reaches BaseActivity's
     * onBackPressed directly, bypassing any override in subclasses.
     */
    protected void handleBackPressed() {
        if (isKeyboardShown()) {
            // 先收起键盘，再延迟执行返回
            ThreadUtils.hideSoftInput(this, findViewById(android.R.id.content));
            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        ActionBarBaseActivity.super.onBackPressed();
                    }
                }
            }, 300);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置该Activity是否可以模拟状态栏
     *
     * @param enable True表示可以模拟，False表示禁止模拟
     */
    public void setStatusBarTintEnabled(boolean enable) {
        actionBarDelegate.setStatusBarTintEnabled(enable);
    }

    /**
     * 设置该Activity的状态栏背景色
     */
    public void setStatusBarTintColor(int color) {
        actionBarDelegate.setStatusBarTintColor(color);
    }

    @Override
    public void onActionBarDoubleClick() {
    }

    /**
     * 添加自定义的视图
     */
    public void addCustomView(View view) {
        actionBarDelegate.addCustomView(view);
    }

    /**
     * 添加底部视图
     */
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

    private static class ContentViewCreator extends ActivityState.ViewCreatorBase {

        ContentViewCreator(Context context) {
            super(context);
        }

        @Override
        public SystemBarManager getSystemBarTintManager() {
            // Takes the system bar manager from the host activity when it is a SystemBarProvider,
            // so overrides that return null when tinting is off are respected. Otherwise it falls
            // back to the base creator's manager.
            Context context = getHostContext();
            return context instanceof SystemBarProvider ? ((SystemBarProvider) context).getSystemBarTintManager() : super.getSystemBarTintManager();
        }
    }

    private static class DefaultActionBarDelegate extends ActionBarDelegate {

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getContentView();
        }

    }

    @Override
    public void onRootViewLayout(boolean visibleChange, int w, int h, int oldw, int oldh) {
    }
}
