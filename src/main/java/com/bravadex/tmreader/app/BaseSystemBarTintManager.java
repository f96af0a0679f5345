/*
 * Colors the status bar behind immersive layouts, using one implementation per platform level that
 * create chooses. On Lollipop and later the window's own status bar color is set, with system UI
 * flags that follow statusBarMode. On KitKat the window is first made translucent, then a plain
 * View sized to the status bar is added to the decor view, shown and colored. wrapForTint makes a
 * content view fit system windows but drops the top inset, so content extends under the tinted
 * bar. Below KitKat create returns null, so callers must check the result.
 */
package com.bravadex.tmreader.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bravadex.android.ui.common.FitSystemWindowsAware;
import com.bravadex.android.ui.common.FitSystemWindowsFrameLayout;

import java.lang.reflect.Method;

public abstract class BaseSystemBarTintManager {
    public enum StatusBarMode {
        DARK,
        LIGHT
    }

    /**
     * Read only by the Lollipop setStatusBarTintColor, so set it before that call; DARK there
     * requests dark status bar icons.
     */
    protected StatusBarMode statusBarMode = StatusBarMode.LIGHT;

    /** 设置状态栏风格，白色或黑色，目前只对KITKAT以上的系统有作用
     */
    public void setStatusBarTintMode(StatusBarMode statusBarMode) {
        this.statusBarMode = statusBarMode;
    }
    /**
     * 设置状态栏颜色
     */
    public abstract void setStatusBarTintColor(int color);

    /**
     * 设置状态栏着色是否启用，启用后setStatusBarTintColor才生效
     */
    public abstract void setStatusBarTintEnabled(boolean active);

    /***
     * 对View做必要的改造，使之适应沉浸式 (如果有些特殊处理，使用者也可以不调用此方法，自己做处理)
     */
    public abstract View wrapForTint(View view);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class LollipopTintManager extends BaseSystemBarTintManager {
        private Activity mActivity;
        /**
         * Off by default; until setStatusBarTintEnabled(true) is called, setStatusBarTintColor
         * changes nothing.
         */
        private boolean tintEnabled;

        public LollipopTintManager(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void setStatusBarTintColor(int color) {
            if (!tintEnabled) {
                return;
            }
            Window window = mActivity.getWindow();
            // Translucent status must be cleared and system bar backgrounds enabled, or the window
            // does not draw the color given to setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (statusBarMode == StatusBarMode.DARK) {
                // setSystemUiVisibility replaces every flag on the decor view, so each branch sets
                // its full set; both keep LAYOUT_FULLSCREEN so content is laid out under the
                // status bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setStatusBarColor(color);
        }

        @Override
        public void setStatusBarTintEnabled(boolean tintEnabled) {
            this.tintEnabled = tintEnabled;
        }

        @Override
        public View wrapForTint(View view) {
            if(isSupported()) {
                ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                        // Only the top inset is zeroed; for example insets (0, 72, 0, 144) become
                        // (0, 0, 0, 144), so the view is padded for the sides and bottom but not
                        // for the status bar.
                        if(insets.getSystemWindowInsetTop() != 0) {
                            WindowInsetsCompat defInsets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),0,insets.getSystemWindowInsetRight(),insets.getSystemWindowInsetBottom());
                            return ViewCompat.onApplyWindowInsets(view, defInsets);
                        } else {
                            return ViewCompat.onApplyWindowInsets(view, insets);
                        }
                    }
                });
                // Without fitsSystemWindows the view does not apply the insets as padding.
                ViewCompat.setFitsSystemWindows(view, true);
            }
            return view;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class KitKatTintManager extends BaseSystemBarTintManager{
        /**
         * Value of the qemu.hw.mainkeys system property, or null when it can't be read;
         * hasNavigationBar uses it to override the framework's nav bar setting.
         */
        private static String hardwareKeysProp;
        static {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // SystemProperties is hidden from apps, so it is reached by reflection, and
                    // any failure falls back to null.
                    Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
                    Method getString = SystemPropertiesClass.getDeclaredMethod("get", String.class);
                    getString.setAccessible(true);
                    hardwareKeysProp = (String)getString.invoke(null, "qemu.hw.mainkeys");
                } catch (Exception e) {
                    hardwareKeysProp = null;
                }
            }
        }

        private final SystemBarConfig config;
        private boolean tintEnabled;
        private View statusBarTintView;
        private View navBarTintView;
        /**
         * Each flag is true when the theme attribute or the window flag asks for a translucent
         * bar, and each decides whether its tint view is created.
         */
        private boolean statusBarTranslucent;
        private boolean navBarTranslucent;

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public KitKatTintManager(Activity activity) {
            Window win = activity.getWindow();
            ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The two attributes are read as booleans at indices 0 and 1, in that order, into
                // the status and nav flags; both default to false.
                TypedArray array = activity.obtainStyledAttributes(new int[]{16843759, 16843760});

                try {
                    this.statusBarTranslucent = array.getBoolean(0, false);
                    this.navBarTranslucent = array.getBoolean(1, false);
                } finally {
                    // Recycled in finally so the TypedArray is given back even if reading fails.
                    array.recycle();
                }
                // 窗口标志位中设置了半透明状态栏/导航栏时，同样视为半透明
                WindowManager.LayoutParams winParams = win.getAttributes();
                int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                if((winParams.flags & bits) != 0) {
                    this.statusBarTranslucent = true;
                }

                bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                if((winParams.flags & bits) != 0) {
                    this.navBarTranslucent = true;
                }
            }

            this.config = new SystemBarConfig(activity, this.statusBarTranslucent, this.navBarTranslucent);
            // With no nav bar space, nav translucency is dropped, so no nav tint view is added and
            // the status tint gets no right margin.
            if(!this.config.hasNavBarSpace()) {
                this.navBarTranslucent = false;
            }

            // statusBarTintView exists only when this flag is true; the setters below test the
            // same flag before using it.
            if(this.statusBarTranslucent) {
                this.addStatusBarTint(activity, decorViewGroup);
            }

            if(this.navBarTranslucent) {
                this.addNavBarTint(activity, decorViewGroup);
            }
        }

        @Override
        public void setStatusBarTintColor(int color) {
            if(this.statusBarTranslucent) {
                this.statusBarTintView.setBackgroundColor(color);
            }
        }

        @Override
        public void setStatusBarTintEnabled(boolean tintEnabled) {
            this.tintEnabled = tintEnabled;
            if(this.statusBarTranslucent) {
                // GONE takes the tint out of layout entirely, while VISIBLE shows its color.
                this.statusBarTintView.setVisibility(tintEnabled?View.VISIBLE:View.GONE);
            }
        }

        @Override
        public View wrapForTint(View view) {
            if(isSupported()) {
                // A view that isn't FitSystemWindowsAware is wrapped in a
                // FitSystemWindowsFrameLayout, so the returned view may differ from the argument
                // and callers must use the return value.
                if(!FitSystemWindowsAware.class.isInstance(view)) {
                    FitSystemWindowsFrameLayout frame = new FitSystemWindowsFrameLayout(view.getContext());
                    frame.addView(view);
                    view = frame;
                }

                ((FitSystemWindowsAware)view).setOnFitSystemWindowsListener(new FitSystemWindowsAware.FitSystemWindowsListener() {
                    @Override
                    public void onFitSystemWindows(Rect insets) {
                        // Zeroes the top of the Rect handed to the listener, matching the Lollipop
                        // branch that drops the top inset.
                        insets.top = 0;
                    }
                });
                ViewCompat.setFitsSystemWindows(view, true);
            }

            return view;
        }

        @SuppressLint({"RtlHardcoded"})
        private void addStatusBarTint(Context context, ViewGroup decorViewGroup) {
            this.statusBarTintView = new View(context);
            // Full width, and as tall as the framework status bar height read by the config.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.config.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            // When the nav tint goes down the right edge (the non-tablet case in addNavBarTint), a
            // right margin of one nav bar width keeps the status tint clear of it.
            if(this.navBarTranslucent && !this.config.isTablet()) {
                params.rightMargin = this.config.getNavBarWidthValue();
            }

            this.statusBarTintView.setLayoutParams(params);
            this.statusBarTintView.setBackgroundColor(855638016);
            // Starts hidden; setStatusBarTintEnabled(true) makes it visible, and create calls that
            // right after construction.
            this.statusBarTintView.setVisibility(View.GONE);
            this.statusBarTintView.setContentDescription("沉浸式占位的View");
            decorViewGroup.addView(this.statusBarTintView);
        }

        private void addNavBarTint(Context context, ViewGroup decorViewGroup) {
            this.navBarTintView = new View(context);
            FrameLayout.LayoutParams params;
            // isTablet is also true in portrait, so the nav tint runs along the bottom in portrait
            // and on large screens, and down the right edge only for small screens in landscape.
            if(this.config.isTablet()) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.config.getNavBarHeight());
                params.gravity = Gravity.BOTTOM;
            } else {
                params = new FrameLayout.LayoutParams(this.config.getNavBarWidthValue(), ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
            }

            this.navBarTintView.setLayoutParams(params);
            this.navBarTintView.setBackgroundColor(855638016);
            this.navBarTintView.setVisibility(View.GONE);
            this.navBarTintView.setContentDescription("NavBarTintView");
            decorViewGroup.addView(this.navBarTintView);
        }

        public static class SystemBarConfig {
            private final boolean portrait;
            private final float smallestWidthDp;
            private final int statusBarHeight;
            private final int actionBarHeight;
            private final boolean hasNavBar;
            private final int navBarHeight;
            private final int navBarWidth;
            private final boolean translucentStatus;
            private final boolean translucentNav;

            /**
             * Order matters: portrait must be set before getNavigationBarHeight picks its resource
             * key, and hasNavBar comes from the height just read.
             */
            private SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean traslucentNavBar) {
                Resources res = activity.getResources();
                this.portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                this.smallestWidthDp = this.getSmallestWidthDp(activity);
                this.statusBarHeight = this.getDimenResource(res, "status_bar_height");
                this.actionBarHeight = this.getActionBarHeight(activity);
                this.navBarHeight = this.getNavigationBarHeight(activity);
                this.navBarWidth = this.getNavBarWidth(activity);
                // A height of 0, from a missing resource or from no nav bar, means there is no nav
                // bar space.
                this.hasNavBar = this.navBarHeight > 0;
                this.translucentStatus = translucentStatusBar;
                this.translucentNav = traslucentNavBar;
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            private int getActionBarHeight(Context context) {
                int result = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    TypedValue tv = new TypedValue();
                    // Resolves a theme attribute and converts its dimension to pixels for the
                    // current display.
                    context.getTheme().resolveAttribute(16843499, tv, true);
                    result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
                }

                return result;
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            private int getNavigationBarHeight(Context context) {
                Resources res = context.getResources();
                int result = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.hasNavigationBar(context)) {
                    String key;
                    // Portrait and landscape heights are separate framework dimens.
                    if(this.portrait) {
                        key = "navigation_bar_height";
                    } else {
                        key = "navigation_bar_height_landscape";
                    }

                    result = this.getDimenResource(res, key);
                }

                return result;
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            private int getNavBarWidth(Context context) {
                Resources res = context.getResources();
                int result = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.hasNavigationBar(context)) {
                    result = this.getDimenResource(res, "navigation_bar_width");
                    return result;
                } else {
                    return result;
                }
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            private boolean hasNavigationBar(Context context) {
                Resources res = context.getResources();
                // getIdentifier returns 0 when the framework has no such bool, which sends the
                // check to the menu-key fallback.
                int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
                if(id != 0) {
                    boolean hasNav = res.getBoolean(id);
                    // The property overrides the framework value: "1" forces no nav bar, "0"
                    // forces one, and null or any other value leaves it unchanged.
                    if("1".equals(hardwareKeysProp)) {
                        hasNav = false;
                    } else if("0".equals(hardwareKeysProp)) {
                        hasNav = true;
                    }

                    return hasNav;
                } else {
                    // Without the framework flag, a device with no permanent menu key is taken to
                    // show an on-screen nav bar.
                    return !ViewConfiguration.get(context).hasPermanentMenuKey();
                }
            }

            private int getDimenResource(Resources res, String resource) {
                int result = 0;
                // Looks up a framework dimen by name; a missing name gives id 0, and the method
                // then returns 0 px.
                int resourceId = res.getIdentifier(resource, "dimen", "android");
                if(resourceId > 0) {
                    result = res.getDimensionPixelSize(resourceId);
                }

                return result;
            }

            @SuppressLint({"NewApi"})
            private float getSmallestWidthDp(Activity activity) {
                DisplayMetrics metrics = new DisplayMetrics();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Real metrics include the system bar areas, so the size covers the whole
                    // display rather than just the app window.
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                } else {
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                }
                float widthDp = metrics.widthPixels / metrics.density;
                float heightDp = metrics.heightPixels / metrics.density;
                // Example: 1080 x 1920 px at density 3.0 gives 360 x 640 dp, so 360 is returned.
                return Math.min(widthDp, heightDp);
            }

            public boolean isTablet() {
                // True for a smallest width of 600 dp or more and for any portrait orientation;
                // the 360 dp phone above counts as a tablet in portrait but not in landscape.
                return smallestWidthDp >= 600  || portrait;
            }

            public int getStatusBarHeight() {
                return statusBarHeight;
            }

            public boolean hasNavBarSpace() {
                return hasNavBar;
            }

            public int getNavBarHeight() {
                return navBarHeight;
            }

            public int getNavBarWidthValue() {
                return navBarWidth;
            }
        }
    }

    public static boolean isSupported() {
        // The KitKat test alone decides the result, so this is true on KitKat and every later
        // level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static BaseSystemBarTintManager create(Activity activity) {
        BaseSystemBarTintManager manager = null;
        // The Lollipop manager starts with tint disabled, so callers must enable it before colors
        // apply.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager = new LollipopTintManager((activity));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置半透明状态栏标志位
            setTranslucentFlag(activity, true);
            // The flag is set first so this constructor sees FLAG_TRANSLUCENT_STATUS and creates
            // the status tint view; enabling tint then makes it visible.
            KitKatTintManager manager2 = new KitKatTintManager(activity);
            manager2.setStatusBarTintEnabled(true);
            manager = manager2;
        }
        // Null below KitKat.
        return manager;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        // Changing the params object has no effect until it is passed back through setAttributes.
        win.setAttributes(winParams);
    }
}
