/*
 * Controls the reader's window flags and system UI visibility flags. Static helpers set the
 * translucent window flags and build two visibility sets, one for the reading page and one for the
 * cover, and each set is passed last through CutoutScreenAdapter together with the full-screen and
 * show-title settings. An instance holds only a main-thread Handler and a flag that defers the
 * first reading-page update by one message. It can also install an insets listener that stores the
 * navigation bar height and strips the top and bottom insets. The constructor applies the window
 * flags at once.
 */
package com.bravadex.tmreader.reader.systembar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.android.utils.SdkVersions;

/**
 * 系统 UI 辅助行为
 */
public class SystemUiHelper {
    /**
     * 首次设置时需延后到主线程消息队列中执行
     */
    private boolean pendingInit = true;
    /**
     * Bound to the main looper, so deferred updates run on the UI thread whichever thread builds
     * the helper.
     */
    private Handler mHandler;

    public SystemUiHelper(Activity activity) {
        mHandler = new Handler(Looper.getMainLooper());
        applyFullScreenFlags(activity);
    }

    /**
     * 应用全屏标识
     *
     * @param activity
     * @return 是否沉浸式状态栏
     */
    public static boolean applyFullScreenFlags(Activity activity) {
        boolean isFullScreen = ReaderSettings.getInstance(activity).isFullScreen();
        Window window = activity.getWindow();
        // Trace of the cases. With full screen off, or cutout support disabled, the
        // translucent-status and bar-background flags are cleared and false is returned. With full
        // screen on and API 21 or later, both flags are set, translucent navigation is cleared and
        // true is returned. With full screen on below API 21, the window is left unchanged and
        // false is returned.
        if (!isFullScreen || CutoutScreenAdapter.isDisabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            return true;
        }

        return false;
    }

    /**
     * 设置沉浸式、布局稳定的系统 UI 标志
     *
     * @param view
     */
    public static void setFullScreenUi(View view) {
        if (view == null) {
            return;
        }
        // setSystemUiVisibility replaces the whole flag set, so any hide or fullscreen flags set
        // earlier are dropped.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void applyReaderSystemUi(final View view) {
        if (view == null) {
            return;
        }
        // The flag is cleared as soon as the runnable is queued. A second call made before it runs
        // therefore applies directly, and the posted runnable then applies again.
        if (pendingInit) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyStatusBarVisibility(view);
                }
            });
            pendingInit = false;
        } else {
            applyStatusBarVisibility(view);
        }
    }

    public void setupInsetsListener(View targetView, ReaderValueListener listener) {
        // Below Lollipop, or without tint support, no listener is installed and the value listener
        // is never called.
        if (BaseSystemBarTintManager.isSupported() && SdkVersions.isLollipopOrLater()) {
            final ReaderSettings readerSettings = ReaderSettings.getInstance(targetView.getContext());
            ViewCompat.setOnApplyWindowInsetsListener(targetView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    int top = insets.getSystemWindowInsetTop();
                    int bottom = insets.getSystemWindowInsetBottom();

                    if (readerSettings != null && readerSettings.isShowTitle()) {
                        // Only a positive bottom inset is stored, and only while the title is
                        // shown, so a hidden navigation bar does not overwrite a stored height
                        // with 0.
                        if (bottom > 0) {
                            readerSettings.setNavigationBarHeight(bottom);
                        }
                    }

                    // Top and bottom are set to zero while left and right are kept, so the view
                    // and its children are not padded for the bars. For example, insets (0, 72, 0,
                    // 126) are passed on as (0, 0, 0, 0), while the listener still receives 126.
                    if (top != 0 || bottom != 0) {
                        insets = insets.replaceSystemWindowInsets(
                                insets.getSystemWindowInsetLeft(), 0,
                                insets.getSystemWindowInsetRight(), 0);
                    }

                    if (listener != null)
                        listener.onChanged(bottom);

                    return ViewCompat.onApplyWindowInsets(v, insets);
                }
            });
            ViewCompat.setFitsSystemWindows(targetView, true);
        }
    }
    /**
     * 设置阅读页的系统 UI 标志
     *
     * @param view
     */
    private void applyStatusBarVisibility(View view) {
        int flags;
        // for Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, day mode adds the light navigation bar flag; night mode and
            // older versions use the same base set without it.
            if (!ReaderSettings.getInstance(view.getContext()).isNightMode()) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        flags = adjustUiFlags(view.getContext(), flags);
        view.setSystemUiVisibility(flags);
    }

    public static void applyUiForTheme(final View view, boolean isForCover) {
        if (view == null) {
            return;
        }

        int flags = buildUiFlags(view.getContext(), isForCover);
        // Only the cover set, in day mode on API 26 and above, gets the light navigation bar flag
        // here; the non-cover set never does.
        if (isForCover && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isNightMode = ReaderSettings.
                    getInstance(view.getContext()).isNightMode();
            if (!isNightMode) {
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        view.setSystemUiVisibility(flags);
    }

    public static int getSystemUiFlags(Context context) {
        return buildUiFlags(context, false);
    }

    private static int buildUiFlags(Context context, boolean isForCover) {
        int flags;
        // The two sets differ only in HIDE_NAVIGATION: the reading set hides the navigation bar,
        // while the cover set leaves it visible. Both hide the status bar with sticky immersion.
        if (!isForCover) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        int screenKind = DisplayUtil.getScreenKind(context);
        // Low-profile is added only to the reading set, and only when DisplayUtil reports screen
        // kind 2.
        if (!isForCover && 2 == screenKind) {
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        return adjustUiFlags(context, flags);
    }

    private static int adjustUiFlags(Context context, int flags) {
        flags = CutoutScreenAdapter.addMeizuFlag(ReaderSettings.getInstance(context).isFullScreen(), ReaderSettings.getInstance(context).isShowTitle(), flags);
        return flags;
    }

}
