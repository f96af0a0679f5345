/*
 * Builds a fragment's view hierarchy around a title bar and forwards title bar events to an
 * optional ActionBarInterface callback. createView inflates a RelativeLayout that holds a status
 * bar tint view, a title bar container and a shadow, then places the view from super.createView in
 * it according to the ActionBarMode; a skip flag bypasses all of this and uses the super view
 * directly. The mode, full-screen, keyboard-watch and skip setters are read only during
 * createView, so they must be called before it. The class also swaps the main bar with an optional
 * context bar using short animations, watches the window's visible height to report the soft
 * keyboard, and owns a lazily created TaskScheduler that onDestroy stops.
 */
package com.bravadex.tmreader.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.ui.common.LayoutWatchRelativeLayout;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.ui.fragment.BaseFragment;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.bravadex.tmreader.ui.menu.BasePopupMenu;
import com.bravadex.tmreader.util.NavigationBarUtils;
import com.melnetro.android.lib.R;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.task.TaskScheduler;

import java.util.List;

/**
 * 支持标题栏的 Fragment 基类
 */
public abstract class ActionBarFragment extends BaseFragment implements ActionBarInterface {

    /**
     * 设置标题栏背景色的资源idKey名
     */
    public static final String EXTRA_ACTIONBAR_BACKGROUND_COLOR = "extra_actionbar_color_id";

    /**
     * 设置标题栏背景色的颜色字符串key名
     */
    public static final String EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING = "extra_actionbar_color_str";

    /**
     * 设置标题栏左侧文字内容key名
     */
    public static final String EXTRA_ACTIONBAR_LEFT_TITLE = "extra_actionbar_left_title";

    /**
     * 标题栏容器
     */
    private FrameLayout mActionBarContainer;

    /**
     * 标题栏
     */
    private ActionBar mActionBar;

    /**
     * 标题栏阴影
     */
    private View mActionBarShadow;

    /**
     * Fragment默认的根布局
     */
    private ViewGroup mRootContainer;

    /**
     * 任务调度器，首次获取 TaskManager 时创建
     */
    private TaskScheduler mTaskScheduler;

    /**
     * 标题栏开关，默认显示
     */
    private boolean mActionBarVisible = true;

    /**
     * ActionBar类型，默认是上方模式
     */
    private ActionBarMode mActionBarMode = ActionBarMode.TOP;

    /**
     * 上下文标题栏
     */
    private View mContextActionBar;

    /**
     * 插入布局的view
     */
    private View mContentView;

    /**
     * 标题栏事件回调Listener
     */
    private ActionBarInterface mActionBarInterface;

    /**
     * Filled by getWindowVisibleDisplayFrame on every global layout pass; created on the first
     * pass and reused afterwards.
     */
    private Rect mLayoutRect = null;

    /**
     * 键盘状态监听器及其所在的 view
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * The decor view the current mGlobalLayoutListener is registered on, kept so
     * removeKeyboardLayoutListener can unregister from the same view tree observer.
     */
    private View mKeyboardWatchView;

    /**
     * 当前窗口高度
     */
    private int mCurWindowHeight = -1;

    /**
     * 原始窗口高度
     */
    private int mWindowHeight = -1;

    /**
     * 键盘的高度
     */
    private int mKeyboardHeight = -1;

    /**
     * 初始时是否需要配置键盘状态监听，默认不开启这个功能
     */
    private boolean mWatchKeyboardStatus = false;

    /**
     * 键盘是否已弹出,默认关闭
     */
    private boolean mKeyboardShown = false;

    /**
     * 自定义的 contentView 是否是全屏(即覆盖整个屏幕)，包括状态栏占用的位置，默认 true
     */
    private boolean mContentViewFullScreen = true;

    /**
     * 默认会创建自定义的布局来展示内容,若此值为 true,则跳过自定义布局的创建
     */
    private boolean mSkipInflatingCustomLayout = false;

    /**
     * 设置 contentView
     */
    public void setContentView(View view) {
        // Only stores the view; within this class nothing but getContentView reads it, so it does
        // not change the layout that createView builds.
        mContentView = view;
    }

    /**
     * 获取 Fragment 之前设置的 contentView
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * Most ActionBarInterface overrides below forward to this callback when it is non-null;
     * otherwise they do nothing, return null or 0, or fall back to onBackPressed. Set it before
     * createView so that onCreateContextActionBar and onCreateOptionsMenuItems reach it during
     * initialization.
     */
    public void setActionBarInterface(ActionBarInterface actionBarInterface) {
        mActionBarInterface = actionBarInterface;
    }

    /**
     * Three paths: the skip flag returns the super view with only pre-processing, tint handling
     * and keyboard watching; NONE mode strips the title bar and shadow from the inflated layout;
     * every other mode also sets up the main bar, the intent extras, the context bar and the
     * default title. In each path the view that is returned is the one pre-processed by
     * onPreHandleRootView, which may be a wrapper rather than the inflated root.
     */
    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // No title bar views exist on this path, so mActionBar, mActionBarContainer and
        // mActionBarShadow stay null, every title bar setter becomes a no-op, and setRootView is
        // not called.
        if (mSkipInflatingCustomLayout) {
            // 不需要生成自定义布局
            View v = super.createView(container, savedInstanceState);
            View pre = onPreHandleRootView(v);
            if (pre != null) {
                v = pre;
            }
            // When the pre-processed view is not a ViewGroup, mRootContainer keeps its earlier
            // value, which is null on a first call, so addCustomView and setStatusBarTintEnabled
            // do nothing.
            if (v instanceof ViewGroup) {
                mRootContainer = (ViewGroup) v;
            }
            addOnGlobalLayoutListener();
            if (v instanceof ViewGroup) {
                initTintView((ViewGroup) v);
            }
            return v;
        }

        // Inflated with attachToRoot false because the caller attaches the returned view; the cast
        // relies on the layout's root being a RelativeLayout.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.action_bar_activity_layout, container, false);
        // Only this container type reports its layout passes; they reach onRootViewLayout and from
        // there the callback.
        if (container instanceof LayoutWatchRelativeLayout) {
            ((LayoutWatchRelativeLayout) container).setOnLayoutListener(new LayoutWatchRelativeLayout.OnLayoutListener() {
                @Override
                public void onLayout(boolean changed, int l, int t, int r, int b) {
                    onRootViewLayout(changed, l, t, r, b);
                }
            });
        }
        mRootContainer = root;

        // The content fills the rest of the parent; the bottom margin comes from
        // getCustomViewBottomMargin, which is 0 unless a subclass overrides it.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.bottomMargin = getCustomViewBottomMargin();
        View v = super.createView(container, savedInstanceState);
        // The title bar container and shadow are removed before initActionBar could look them up,
        // so in NONE mode the main bar, its container and shadow stay null, and the content is
        // anchored below the tint view instead.
        if (mActionBarMode == ActionBarMode.NONE) {
            View titleBarView = root.findViewById(R.id.title_bar_container);
            root.removeView(titleBarView);
            View shadow = root.findViewById(R.id.title_shadow);
            root.removeView(shadow);
            rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
            root.addView(v, rlp);

            // 预处理结果为空时沿用根布局
            View rootView = root;
            View pre = onPreHandleRootView(root);
            if (pre != null) {
                rootView = pre;
            }
            if (rootView instanceof ViewGroup) {
                mRootContainer = (ViewGroup) rootView;
            }
            // In NONE mode mRootContainer may be the pre-processed view rather than the inflated
            // layout.
            setRootView(mRootContainer);
            // NONE mode skips the context bar, the intent extras and the default title, so none of
            // those take effect here.
            addOnGlobalLayoutListener();

            // 显示系统状态栏 TintView(模拟的状态栏，可以实现沉浸式效果)
            initTintView(root);
            return rootView;
        }
        // TOP and the fallback branch are identical. HOVER anchors the content below the tint view
        // and inserts it at child index 1 rather than 2, so the children after it are drawn later
        // and appear on top of it.
        if (mActionBarMode == ActionBarMode.TOP) {
            rlp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
            root.addView(v, 2, rlp);
        } else if (mActionBarMode == ActionBarMode.HOVER) {
            rlp.addRule(RelativeLayout.BELOW, R.id.id_system_tint_status_bar_view);
            root.addView(v, 1, rlp);
        } else {
            rlp.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
            root.addView(v, 2, rlp);
        }

        // 显示系统状态栏 TintView(模拟的状态栏，可以实现沉浸式效果)
        initTintView(root);

        // 初始化默认的 ActionBar
        initActionBar(root);

        // 初始化 ActionBar 配置(包括颜色等)
        initActionBarData();

        // 初始化上下文ActionBar
        initContextActionBar();

        // Tint View(模拟的状态栏，可以实现沉浸式效果) 执行预处理
        View pre = onPreHandleRootView(root);
        // A null result from the pre-processing hook means keep the inflated root unchanged.
        if (pre == null) {
            pre = root;
        }
        if (pre instanceof ViewGroup) {
            mRootContainer = (ViewGroup) pre;
        }
        // The root view handed to the base class is the pre-processed container, not necessarily
        // the inflated layout.
        setRootView(mRootContainer);
        addOnGlobalLayoutListener();

        //默认设置成activity的标题
        CharSequence title = getActivity().getTitle();
        // The default title copies the hosting Activity's title; a subclass can replace it
        // afterwards with setActionBarTitle.
        if (null != title) {
            setActionBarTitle(title.toString());
        }

        // The shadow starts visible; showActionBarShadow hides it with INVISIBLE, whereas
        // showActionBar uses GONE.
        showActionBarShadow(true);

        return pre;
    }

    /**
     * Holds the pre-processed view when it is a ViewGroup, otherwise the inflated root;
     * addCustomView and setStatusBarTintEnabled work on this container.
     */
    public ViewGroup getRootContainer() {
        return mRootContainer;
    }

    /**
     * The frame that holds the action bar; null in NONE mode or before the view exists.
     */
    public FrameLayout getActionBarContainer() {
        return mActionBarContainer;
    }

    /**
     * Resolves through getActivityContext's Context and returns null when that Context is not an
     * Activity.
     */
    public Activity getActivity() {
        Context context = getActivityContext().getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * 设置是否需要实时观察键盘弹出或者收起的状态
     *
     * @param flag true 开启键盘状态监听，false 关闭 默认关闭
     */
    public void setWatchKeyboardStatusFlag(boolean flag) {
        // The flag is read only when createView runs addOnGlobalLayoutListener, so setting it
        // after the view is created has no effect until the view is created again.
        mWatchKeyboardStatus = flag;
    }

    /**
     * Must be set before createView; when true no title bar is built and the content is used as
     * the root as it is.
     */
    public void setSkipInflatingCustomLayout(boolean skipInflatingCustomLayout) {
        mSkipInflatingCustomLayout = skipInflatingCustomLayout;
    }

    /**
     * 初始化 ActionBar
     */
    private void initActionBar(View root) {
        // Reached only outside NONE and skip modes, where these ids are still present in the
        // inflated layout.
        mActionBarShadow = root.findViewById(R.id.title_shadow);

        mActionBarContainer = (FrameLayout) root.findViewById(R.id.title_bar_container);

        mActionBar = (ActionBar) root.findViewById(R.id.common_title_bar);
        // The same defaults as getDefaultContextActionBar: the back text, a back image, a black
        // background and a white title.
        mActionBar.setLeftTitleInvalidate(false);
        mActionBar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        mActionBar.setBackImageViewVisible(true);
        mActionBar.setBackgroundColor(Color.BLACK);
        mActionBar.setLeftSecondViewVisibility(View.GONE);
        mActionBar.setTitleColor(Color.WHITE);
        mActionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
        mActionBar.setRightMenuImageSrc(R.drawable.img_action_bar_menu);

        // actionbar事件监听
        mActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onActionBarBackPressed();
            }
        });
        // Menu clicks, item updates and double clicks are routed through this class's overrides,
        // which forward them to the callback when one is set.
        mActionBar.setOnMenuItemClickListener(new MenuItem.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem menuItem) {
                onOptionsMenuItemSelected(menuItem);
            }
        });
        mActionBar.setOnMenuItemsUpdateListener(new BasePopupMenu.ItemsUpdateListener() {
            @Override
            public void onItemsUpdated(List<MenuItem> items) {
                onUpdateOptionsMenuItems(items);
            }
        });
        mActionBar.setOnDoubleClickListener(new ActionBar.DoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                ActionBarFragment.this.onActionBarDoubleClick();
            }
        });

        //将ActionBar默认能够设置的menu加入topbar
        onCreateOptionsMenuItems(mActionBar);

        // showActionBar stores its flag even when no container exists yet, so a call made before
        // createView takes effect at this point.
        showActionBar(mActionBarVisible);
    }

    /* init ActionBar背景、样式 */
    private void initActionBarData() {
        // Without an intent the bar keeps the black background and the default back text.
        if (getIntent() == null) {
            return;
        }
        // The resource-id extra takes priority; when both color extras are present the string one
        // is ignored.
        if (getIntent().hasExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR)) {
            // 获取 ActionBar 背景色并设置
            int resourId = getIntent().getIntExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR, 0);
            setActionBarBackgroundColor(ContextCompat.getColor(getContext(), resourId));
        } else if (getIntent().hasExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING)) {
            // 获取 ActionBar 背景色并设置
            String colorStr = getIntent().getStringExtra(EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING);
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; for "#FF0000" the
            // bar turns red, while an unparsable string throws IllegalArgumentException, which is
            // printed and leaves the black default.
            if (!TextUtils.isEmpty(colorStr)) {
                try {
                    int color = Color.parseColor(colorStr);
                    setActionBarBackgroundColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // The left title is applied independently of the color extras; an empty value keeps the
        // default back text.
        if (getIntent().hasExtra(EXTRA_ACTIONBAR_LEFT_TITLE)) {
            // 获取 ActionBar 左侧标题并设置
            String leftTitle = getIntent().getStringExtra(EXTRA_ACTIONBAR_LEFT_TITLE);
            if (!TextUtils.isEmpty(leftTitle) && mActionBar != null) {
                mActionBar.setLeftTitle(leftTitle);
            }
        }
    }

    private void initContextActionBar() {
        // The context bar comes from onCreateContextActionBar, which is null without a callback.
        // It is added to the same frame as the main bar at the action_bar_height dimension and
        // hidden until openContextActionBar.
        mContextActionBar = onCreateContextActionBar();
        if (mContextActionBar != null) {
            int actionbarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionbarHeight);
            mActionBarContainer.addView(mContextActionBar, params2);
            mContextActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示系统状态栏 TintView
     */
    private void initTintView(ViewGroup root) {
        // When the content is full screen the tint view is removed, so later
        // setStatusBarTintEnabled calls find no tint view and only update the tint manager.
        View tintView = root.findViewById(R.id.id_system_tint_status_bar_view);
        if (mContentViewFullScreen) {
            // 全屏展示，不使用模拟状态栏,相当于隐藏
            root.removeView(tintView);
        } else {
            // 处理 tintView 的显示、颜色等
            onProcessTintView(tintView);
        }
    }

    /**
     * 处理 TintView(模拟的状态栏，用于实现沉浸式效果)样式
     */
    public void onProcessTintView(View tintView) {

    }

    /**
     * A non-null bar from the callback wins; otherwise each call builds a new ActionBar with the
     * same defaults as the main bar, which is not added to any layout here.
     */
    @Override
    public ActionBar getDefaultContextActionBar() {
        // 优先使用回调提供的上下文 ActionBar
        if (mActionBarInterface != null) {
            final ActionBar actionBar = mActionBarInterface.getDefaultContextActionBar();
            if (actionBar != null) {
                return actionBar;
            }
        }
        // init context actionbar
        ActionBar actionbar = new ActionBar(getContext());
        actionbar.setLeftTitleInvalidate(false);
        actionbar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        actionbar.setBackImageViewVisible(true);
        actionbar.setBackgroundColor(Color.BLACK);
        actionbar.setLeftSecondViewVisibility(View.GONE);
        actionbar.setTitleColor(Color.WHITE);
        actionbar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
        actionbar.setRightMenuImageSrc(R.drawable.img_action_bar_menu);
        return actionbar;
    }

    /**
     * When the activity context supplies a tint manager, the root is passed through wrapForTint
     * and its result replaces the root; callers in createView fall back to the unwrapped view when
     * that result is null.
     */
    public View onPreHandleRootView(View rootView) {
        BaseSystemBarTintManager tintManager = getSystemBarTintManager();
        if (tintManager != null) {
            return tintManager.wrapForTint(rootView);
        }
        return rootView;
    }

    /**
     * 添加键盘弹出状态监听
     */
    private void addOnGlobalLayoutListener() {
        // Does nothing unless setWatchKeyboardStatusFlag(true) was called before createView. Each
        // call replaces the previous listener, and it casts getContext() to Activity.
        removeKeyboardLayoutListener();
        // Returning after the removal means a false flag also clears any listener left from an
        // earlier createView.
        if (!mWatchKeyboardStatus) {
            return;
        }

        // The listener is attached to the Activity window's decor view, whose visible display
        // frame shrinks when the soft keyboard covers part of the window.
        final View decorView = ((Activity) getContext()).getWindow().getDecorView();

        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The rectangle is reused across passes so no new object is allocated on each
                // layout.
                if (mLayoutRect == null) {
                    mLayoutRect = new Rect();
                }
                decorView.getWindowVisibleDisplayFrame(mLayoutRect);
                int curHeight = mLayoutRect.height();
                // The first measured height becomes the baseline for the keyboard size and is not
                // updated afterwards.
                if (mWindowHeight < 0) {
                    mWindowHeight = curHeight;
                }

                // 通过窗口原始高度和当前值比较来判断键盘是否弹出
                if (mCurWindowHeight > 0 && curHeight != mCurWindowHeight) {
                    // Example with a 1920 px baseline: the first pass only records 1920, because
                    // mCurWindowHeight is still -1. When the height later drops to 1100, the drop
                    // of 820 exceeds the navigation bar height, so 820 is stored and
                    // onKeyboardPopup(true) fires. When the height rises back to 1920,
                    // onKeyboardPopup(false) fires.
                    if (curHeight > mCurWindowHeight) {
                        // 键盘收回
                        onKeyboardPopup(false);
                    } else {
                        // 键盘弹起
                        if ((mWindowHeight - curHeight) > NavigationBarUtils.getNavigationBarHeight(getActivity())) {
                            // Together with the next check this always leaves mKeyboardHeight
                            // equal to the latest drop, so a keyboard that resizes from 820 to 900
                            // px updates the value to 900.
                            if (mKeyboardHeight < 0) {
                                mKeyboardHeight = (mWindowHeight - curHeight);
                            }
                            int dis = mWindowHeight - curHeight;
                            if (mKeyboardHeight != dis) {
                                mKeyboardHeight = dis;
                            }
                            // This can fire again for each further shrink without an intervening
                            // close; a drop no larger than the navigation bar height is not
                            // reported at all.
                            onKeyboardPopup(true);
                        }
                    }
                }
                // Stored after the comparison so the next pass compares against this pass's height
                // rather than the baseline.
                mCurWindowHeight = curHeight;
            }
        };
        // Remembered so that the next addOnGlobalLayoutListener call or onDestroy can unregister
        // from this exact observer.
        mKeyboardWatchView = decorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Can be called repeatedly; after the first call both fields are null and later calls do
     * nothing.
     */
    private void removeKeyboardLayoutListener() {
        if (mKeyboardWatchView != null && mGlobalLayoutListener != null) {
            mKeyboardWatchView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        mKeyboardWatchView = null;
        mGlobalLayoutListener = null;
    }

    /**
     * 设置 ActionBar 背景
     * <p>
     * 背景为drawable id
     *
     * @param resId 资源id（drawable）
     */
    public void setActionBarBackground(int resId) {
        // Like the other title bar setters, this is silently ignored in NONE or skip mode and
        // before createView, because mActionBar is null then.
        if (mActionBar != null) {
            mActionBar.setBackgroundResource(resId);
        }
    }

    /**
     * 设置 ActionBar 背景色
     *
     * @param color 颜色值
     */
    public void setActionBarBackgroundColor(int color) {
        if (mActionBar != null) {
            mActionBar.setBackgroundColor(color);
        }
    }

    /**
     * 获取 Base Fragment 对应 ActionBar
     */
    public ActionBar getBdActionBar() {
        return mActionBar;
    }

    /**
     * 获取 ActionBar 的阴影
     */
    public View getActionBarShadow() {
        return mActionBarShadow;
    }

    /**
     * open and close call this as soon as their animations start, not when they finish.
     */
    @Override
    public void onContextActionBarVisibleChanged(boolean shown) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onContextActionBarVisibleChanged(shown);
        }
    }

    /**
     * 设置 ActionBar 的标题
     *
     * @param title 标题
     */
    public void setActionBarTitle(String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    /**
     * 设置 ActionBar 的标题
     *
     * @param resId string res id
     */
    public void setActionBarTitle(int resId) {
        if (mActionBar != null) {
            mActionBar.setTitle(resId);
        }
    }

    /**
     * 显示|隐藏 ActionBar
     * <p>
     * 隐藏了对应ActionBar的阴影也会隐藏
     *
     * @param show true 显示 ActionBar 反之 为隐藏
     */
    public void showActionBar(boolean show) {
        // Hiding the container also hides the context bar, because both bars live inside it.
        mActionBarVisible = show;
        if (mActionBarContainer != null) {
            mActionBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mActionBarShadow != null) {
            mActionBarShadow.setVisibility( show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 开启上下文 ActionBar，将显示上下文ActionBar
     * <p>
     * If ActionBar is visible, close it and show context actionbar
     * </p>
     */
    public void openContextActionBar() {
        openContextActionBar(true);
    }

    /**
     * 开启上下文 ActionBar，将显示上下文ActionBar
     * <p>
     * If ActionBar is visible, close it and show context actionbar
     * </p>
     *
     * @param animation true 显示动画，反之不显示
     */
    public void openContextActionBar(boolean animation) {
        // The context bar exists only if onCreateContextActionBar returned a view during
        // createView; otherwise opening does nothing.
        if (mContextActionBar == null) {
            return;
        }
        // Without animation the two bars swap at once; only the main bar is hidden, so the shared
        // container stays visible for the context bar.
        if (!animation) {
            mContextActionBar.setVisibility(View.VISIBLE);
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
            onContextActionBarVisibleChanged(true);
            return;
        }
        Context context = getContext();

        // action bar disappear animation
        int mShortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(mShortAnimationDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The main bar is set to GONE only when its fade ends, so it fades out while the
            // context bar appears over it.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mActionBar != null) {
                    mActionBar.setVisibility(View.GONE);
                }
            }
        });
        if (mActionBar != null) {
            mActionBar.startAnimation(anim);
        }

        // context actionbar top appear
        anim = AnimationUtils.loadAnimation(context, R.anim.anim_context_actionbar_top_appear);
        anim.setDuration(mShortAnimationDuration);

        mContextActionBar.setVisibility(View.VISIBLE);
        mContextActionBar.startAnimation(anim);

        // The visibility change is reported right away, while both animations are still running.
        onContextActionBarVisibleChanged(true);
    }

    /**
     * 关闭上下文 ActionBar 将展示原有ActionBar
     * <p>
     * If Context ActionBar shown, close it and show ActionBar
     * </p>
     */
    public void closeContextActionBar() {
        closeContextActionBar(true);
    }

    /**
     * 关闭上下文 ActionBar 将展示原有ActionBar
     *
     * @param animation true 显示动画，反之不显示
     */
    public void closeContextActionBar(boolean animation) {
        // Closing does nothing when no context bar was created.
        if (mContextActionBar == null) {
            return;
        }
        if (!animation) {
            if (mActionBar != null) {
                mActionBar.setVisibility(View.VISIBLE);
            }
            mContextActionBar.setVisibility(View.GONE);
            onContextActionBarVisibleChanged(false);
            return;
        }
        Context context = getContext();

        // ActionBar appear animation
        int mShortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(mShortAnimationDuration);
        if (mActionBar != null) {
            // The main bar is made visible before its fade-in starts, so the animation has
            // something to draw.
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.startAnimation(anim);
        }

        // hide context actionbar with animation
        anim = AnimationUtils.loadAnimation(context, R.anim.anim_context_actionbar_top_disappear);
        anim.setDuration(mShortAnimationDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation leaves the view's visibility unchanged, so the context bar is
                // set to GONE here, once its disappearing animation has ended.
                mContextActionBar.setVisibility(View.GONE);
            }
        });
        mContextActionBar.startAnimation(anim);
        onContextActionBarVisibleChanged(false);
    }

    /**
     * Called once, from initContextActionBar inside createView; a callback set after the view
     * exists is not consulted for this.
     */
    @Override
    public View onCreateContextActionBar() {
        if (mActionBarInterface != null) {
            return mActionBarInterface.onCreateContextActionBar();
        }
        return null;
    }

    /**
     * Without a callback, a tap on the back zone falls back to the base fragment's onBackPressed.
     */
    @Override
    public void onActionBarBackPressed() {
        if (mActionBarInterface != null) {
            mActionBarInterface.onActionBarBackPressed();
        } else {
            // 默认ActionBar点击时退出Fragment
            onBackPressed();
        }
    }

    /**
     * Called once from initActionBar with the newly configured main bar.
     */
    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onCreateOptionsMenuItems(actionBar);
        }
    }

    @Override
    public void onUpdateOptionsMenuItems(List<MenuItem> items) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onUpdateOptionsMenuItems(items);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(final MenuItem menuItem) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onOptionsMenuItemSelected(menuItem);
        }
    }

    /**
     * 更新 OptionsMenuItem，已存在则进行调整
     *
     * @param item 菜单示例
     */
    public void updateMenuItem(MenuItem item) {
        // A null item, or a missing main bar, is ignored.
        if (mActionBar != null && item != null) {
            mActionBar.updateMenuItem(item);
        }
    }

    /**
     * The menu key is consumed only when toggleOverflowMenu reports that it handled it; otherwise
     * it falls through to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Process menu key - toggle overflow menu
        if (keyCode == KeyEvent.KEYCODE_MENU && mActionBar != null) {
            if (mActionBar.toggleOverflowMenu()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes any open overflow popup when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mActionBar != null) {
            mActionBar.dismissOverflowMenu();
        }
    }

    /**
     * The decor view outlives the fragment, and its observer would keep the anonymous listener,
     * and with it this fragment, alive if it were not removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTasks();
        removeKeyboardLayoutListener();
    }

    /**
     * 设置 ActionBar 标题栏的颜色,colorResId为颜色资源引用,不是颜色值
     *
     * @param colorResId 颜色资源id
     */
    public void setActionBarTitleColorResource(int colorResId) {
        // ContextCompat.getColor resolves a resource id to a color value; passing a raw color
        // value instead of an id makes the lookup fail with Resources.NotFoundException.
        if (mActionBar != null) {
            mActionBar.setTitleColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }

    /**
     * 设置 ActionBar 的返回按钮
     *
     * @param resId 资源id
     */
    public void setActionBarLeftZoneImageSrc(int resId) {
        if (mActionBar != null) {
            mActionBar.setLeftZoneImageSrc(resId);
        }
    }

    /**
     * 设置 ActionBar 的上下文菜单按钮
     *
     * @param resId 资源id
     */
    public void setActionBarRightMenuImageSrc(int resId) {
        if (mActionBar != null) {
            mActionBar.setRightMenuImageSrc(resId);
        }
    }

    /**
     * 设置 ActionBar 的阴影的显示/隐藏
     *
     * @param show true 显示，反之隐藏
     */
    public void showActionBarShadow(boolean show) {
        // INVISIBLE keeps the shadow's space in the layout, unlike the GONE that showActionBar
        // uses.
        if (mActionBarShadow != null) {
            mActionBarShadow.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onKeyboardPopup(boolean popup) {
        // The state is recorded before forwarding, so isKeyboardShown is already current when the
        // callback runs.
        mKeyboardShown = popup;
        if (mActionBarInterface != null) {
            mActionBarInterface.onKeyboardPopup(popup);
        }
    }

    /**
     * 判断键盘是否已弹出
     *
     * @return true 键盘已弹出  false 键盘关闭
     */
    public boolean isKeyboardShown() {
        return mKeyboardShown;
    }

    /**
     * 设置标题栏的模式，需在创建视图之前调用
     *
     * @param mode 标题栏作用类型
     */
    public void setActionBarMode(ActionBarMode mode) {
        // Read only in createView, so a change after the view exists has no effect until the view
        // is created again.
        mActionBarMode = mode;
    }

    public void setContentViewFullScreen(boolean fullScreen) {
        // Read in initTintView during createView; the default of true removes the tint view.
        mContentViewFullScreen = fullScreen;
    }

    /**
     * Used only by addCustomView, where it is added to a half-dip top margin.
     */
    @Override
    public int getCustomViewTopMargin() {
        if (mActionBarInterface != null) {
            return mActionBarInterface.getCustomViewTopMargin();
        }
        return 0;
    }

    /**
     * Used both for the content placed by createView and for addCustomView; a subclass overrides
     * it to reserve space at the bottom.
     */
    public int getCustomViewBottomMargin() {
        return 0;
    }

    /**
     * 获取键盘高度
     * <p>
     * 注意：若没有开启键盘监听(即{@link #setWatchKeyboardStatusFlag} 传true)，将不会有高度值
     * </p>
     *
     */
    public int getKeyboardHeight() {
        // Stays -1 until the first detected popup and keeps the last measured value after the
        // keyboard closes.
        return mKeyboardHeight;
    }

    /**
     * Reached from the LayoutWatchRelativeLayout container's layout listener that createView
     * installs.
     */
    @Override
    public void onRootViewLayout(boolean changed, int l, int t, int r, int b) {
        if (mActionBarInterface != null) {
            mActionBarInterface.onRootViewLayout(changed, l, t, r, b);
        }
    }

    /**
     * 获取默认的线程任务管理者
     *
     * @see TaskManager
     */
    public TaskManager getTaskManager() {
        // Each subclass gets its own default name from its simple class name, with "TaskManager_"
        // in front.
        String scheduleName = "TaskManager_" + getClass().getSimpleName();
        return getTaskManager(scheduleName);
    }

    /**
     * 获取线程任务管理者
     *
     * @param taskName   此次调度任务的名字
     * @see TaskManager
     */
    public TaskManager getTaskManager(String taskName) {
        return getTaskManager(taskName, true);
    }

    /**
     * 获取线程任务管理者
     *
     * @param taskName   此次调度任务的名字
     * @param needInsert 不存在时是否创建
     * @see TaskManager
     */
    public TaskManager getTaskManager(String taskName, boolean needInsert) {
        // A single scheduler, created on first use, serves every task name; the status and stop
        // methods do nothing until this has run once.
        if (mTaskScheduler == null) {
            mTaskScheduler = new TaskScheduler();
        }
        return mTaskScheduler.getTaskManager(taskName, needInsert);
    }

    /**
     * 是否正在执行任务中
     *
     * @return true 正在执行任务中
     */
    public boolean isTaskRunning() {
        // Reports false before any task manager has been requested.
        if (mTaskScheduler != null) {
            return mTaskScheduler.isTaskRunning();
        }
        return false;
    }

    /**
     * 停止执行{@link ActionBarFragment} 中的任务
     */
    public void stopTasks() {
        // Called from onDestroy; it stops tasks but does not call quit.
        if (mTaskScheduler != null) {
            mTaskScheduler.stopTasks();
        }
    }

    /**
     * 退出执行{@link ActionBarFragment} 中的任务
     */
    public void quit() {
        // quit is separate from stopTasks and is not called by the lifecycle methods shown here.
        if (mTaskScheduler != null) {
            mTaskScheduler.quit();
        }
    }

    @Override
    public BaseSystemBarTintManager getSystemBarTintManager() {
        // May be null; every caller in this class checks for that before using it.
        return getActivityContext().getSystemBarTintManager();
    }

    /**
     * Use this method to enable or disable status bar tint.
     * <p>Use {@link BaseSystemBarTintManager}to tint the status bar.
     * Set status bar color {@link BaseSystemBarTintManager#setStatusBarTintColor(int)},
     * set tint mode{@link BaseSystemBarTintManager#setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode)}
     * you can also use {@link ActionBarFragment#getSystemBarTintManager()} for get it.
     * <p>
     *
     * @param enabled enable/disable statusBar
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        // When tinting is unsupported the request is forced to false, so the tint view is hidden
        // as well.
        if (!BaseSystemBarTintManager.isSupported()) {
            enabled = false;
        }
        // tint status bar
        BaseSystemBarTintManager mTintManager = getSystemBarTintManager();
        if (mTintManager != null) {
            mTintManager.setStatusBarTintEnabled(enabled);
        }
        // findViewById searches the whole container, which may be a wrapper; nothing is found when
        // full-screen mode removed the tint view.
        if (mRootContainer != null) {
            View tintView = mRootContainer.findViewById(R.id.id_system_tint_status_bar_view);
            if (tintView != null) {
                if (enabled) {
                    tintView.setVisibility(View.VISIBLE);
                } else {
                    tintView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setStatusBarTintColor(int color) {
        // Only the manager's color changes here; the tint view inside the layout is not touched.
        BaseSystemBarTintManager mTintManager = getSystemBarTintManager();
        if (mTintManager != null) {
            mTintManager.setStatusBarTintColor(color);
        }
    }

    /**
     * Set Tint Effect{@link BaseSystemBarTintManager.StatusBarMode}
     *
     * @param statusBarTintMode Tint effect
     */
    public void setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode statusBarTintMode) {
        BaseSystemBarTintManager mTintManager = getSystemBarTintManager();
        // Applied to the manager only; a null manager ignores the mode.
        if (mTintManager != null) {
            mTintManager.setStatusBarTintMode(statusBarTintMode);
        }
    }

    @Override
    public void onActionBarDoubleClick() {
        // Forwarded from the main bar's double-click listener set in initActionBar.
        if (mActionBarInterface != null) {
            mActionBarInterface.onActionBarDoubleClick();
        }
    }

    public void setActionBarShadowColor(int colorValue) {
        // Both shadow setters do nothing in NONE or skip mode, where no shadow view was looked up.
        if (mActionBarShadow != null) {
            mActionBarShadow.setBackgroundColor(colorValue);
        }
    }

    public void setActionBarShadowAlpha(float alpha) {
        if (mActionBarShadow != null) {
            mActionBarShadow.setAlpha(alpha);
        }
    }

    /**
     * 增加自定义布局，添加到标题栏下方
     *
     * @param v view
     */
    public void addCustomView(View v) {
        // Before createView, or when the root is not a ViewGroup, the view is silently dropped.
        if (mRootContainer == null) {
            return;
        }

        if (v != null) {
            // A view can have only one parent, so it is detached first; adding it while it is
            // still attached would throw IllegalStateException.
            if(v.getParent()!=null) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
            params.bottomMargin = getCustomViewBottomMargin();
            // The top margin is half a dip converted by CommonUtils.dip2px, plus
            // getCustomViewTopMargin, which is 0 without a callback.
            params.topMargin = CommonUtils.dip2px(getContext(), 0.5f) + getCustomViewTopMargin();
            mRootContainer.addView(v, params);
        }
    }

    /**
     * Add footer view, does nothing by default
     */
    public void addFooterView(View v) {

    }
}
