/*
 * Shows and hides a full-screen, non-touchable tinted overlay window through the WindowManager,
 * and keeps the on/off switch in default shared preferences. The window manager, view and layout
 * params live in static fields, built lazily by init and cleared by reset, while overlayShown
 * keeps open and close from repeating their work. openProtectMode and closeProtectMode act only
 * when the overlay permission check passes, and they catch every Throwable, logging it in debug
 * mode. clickProtectMode handles a user toggle: it runs the given action when overlays are
 * allowed, otherwise it sends the user to a permission screen.
 */
package com.bravadex.android.protectmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ProtectModeUtils {

    /**
     * All four fields are static, so there is one overlay per process, shared by open, close and
     * reset.
     */
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static View overlayView;
    private static boolean overlayShown;

    /**
     * Each object is created only when null, so later calls reuse the same view and params until
     * reset clears them.
     */
    private static void init(final Context context) {
        //动态添加view
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (overlayView == null) {
            // The view's constructor reads the configured color, so a new color shows only on a
            // view built after reset.
            overlayView = new ProtectModeView(context);
            overlayView.postInvalidate();
        }

        //设置LayoutParam
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // Window type by API level: application overlay from 26, the system overlay type for
            // 23 to 25, and the toast type below 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            //这里必须不设置焦点
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            // From API 28, short-edges cutout mode lets the tint extend into the display cutout
            // area.
            try {//适配 刘海屏系列
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void openProtectMode(final Context context) {
        try {
            // The application context is used so the cached view and window manager are tied to
            // the app rather than to one activity.
            final Context applicationContext = context.getApplicationContext();
            if (canOpenProtectMode(applicationContext)) {
                // Returning while already shown stops a second addView of the same overlay.
                if (overlayShown) return;

                init(applicationContext);
                if (isDebug()) {
                    Log.i("ProtectModeUtils", "openProtectMode");
                }
                // A view that still has a parent is removed first, because addView throws for a
                // view already added to a window.
                if (overlayView.getParent() != null) {
                    mWindowManager.removeViewImmediate(overlayView);
                }
                mWindowManager.addView(overlayView, layoutParams);
                overlayShown = true;
            }

        } catch (Throwable e) {
            if (isDebug()) {
                Log.e("ProtectModeUtils", "", e);
            }
        }
    }

    public static void closeProtectMode(Context context) {
        try {
            // The context is used as given, without converting to the application context;
            // ForegroundTracker passes the Application.
            if (canOpenProtectMode(context)) {
                if (!overlayShown) return;
                // init returns the cached objects here; if reset had already run, it would build a
                // new, unattached view, and the parent check below would then skip removal.
                init(context);

                if (isDebug()) {
                    Log.i("ProtectModeUtils", "closeProtectMode");
                }

                if (overlayView.getParent() != null) {
                    mWindowManager.removeView(overlayView);
                }
                overlayShown = false;
            }

        } catch (Throwable e) {
            if (isDebug()) {
                Log.e("ProtectModeUtils", "", e);
            }
        }
    }

    /**
     * 释放悬浮窗相关的引用
     */
    public static void reset() {
        // Only drops the references; overlayShown is left unchanged and no window is removed here,
        // which is why ForegroundTracker calls this right after closeProtectMode.
        mWindowManager = null;
        overlayView = null;
        layoutParams = null;
    }


    /**
     * 0.申请权限code
     */
    public static void clickProtectMode(Context context, Runnable protectModeRunnable, int requestCode) {
        if (ProtectModeUtils.isDebug()) {
            Log.d("ProtectModeUtils", "点击护眼模式按钮");
        }
        // From API 23 the overlay permission decides: granted runs the action at once, missing
        // opens a permission screen with requestCode for the caller's onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ProtectModeUtils.isDebug()) {
                Log.d("ProtectModeUtils", "护眼模式---------该手机版本大于6.0");
            }
            if (Settings.canDrawOverlays(context.getApplicationContext())) {

                if (ProtectModeUtils.isDebug()) {
                    Log.d("ProtectModeUtils", "护眼模式 获取权限成功 success");
                }
                if (protectModeRunnable != null) {
                    protectModeRunnable.run();
                }

            } else {
                if (ProtectModeUtils.isDebug()) {
                    Log.d("ProtectModeUtils", "护眼模式 需要单独申请权限");
                }
                // requestCode reaches startActivityForResult only when context is an Activity.
                RomUtils.requestOverlayPermission(context, requestCode);
            }

        } else {
            if (ProtectModeUtils.isDebug()) {
                Log.d("ProtectModeUtils", "护眼模式---------该手机版本小于6.0");
            }
            // Below API 23 the editor opens only for that manufacturer on ROM version V8 without
            // the app op granted; every other device runs the action directly.
            if (RomUtils.isXiaomi() && RomUtils.isMiuiV8() && !RomUtils.canDrawOverlays(context.getApplicationContext())) {
                //小米 权限管理界面
                RomUtils.openMiuiPermissionEditor(context.getApplicationContext());
            } else {
                if (protectModeRunnable != null) {
                    protectModeRunnable.run();
                }
            }
        }

    }

    /**
     * Defaults to false when the key has never been written; reading needs ProtectModeSdk.init to
     * have supplied the Application.
     */
    public static boolean isProtectModeEnabled() {
        return ProtectModeSdk.getPreferences().getBoolean("sdk_is_protect_mode", false);
    }

    public static boolean setProtectModeEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = ProtectModeSdk.getPreferences().edit();
        editor.putBoolean("sdk_is_protect_mode", isEnabled);
        // commit writes synchronously and returns whether the write succeeded, which is passed
        // back to the caller.
        return editor.commit();
    }

    private static boolean isDebug() {
        return ProtectModeSdk.isDebug();
    }

    /**
     * Below API 23 no check is made and overlays count as allowed.
     */
    private static boolean canOpenProtectMode(Context applicationContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于6.0
            if (Settings.canDrawOverlays(applicationContext)) {
                if (ProtectModeUtils.isDebug()) {
                    Log.d("ProtectModeUtils", "hasProcessToOpenProtectMode(), 获取权限成功");
                }
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

}
