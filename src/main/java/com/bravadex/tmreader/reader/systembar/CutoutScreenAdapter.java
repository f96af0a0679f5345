/*
 * Detects whether the device has a display cutout by probing several vendor APIs through
 * reflection, a package-manager system feature and build strings, then adjusts window flags so
 * content can extend into the cutout in landscape. isCutoutAvailable caches its verdict in
 * notchState, so the probes run only while that state is still 0. Some probes also record a vendor
 * code in notchType as a side effect, which is why every public helper that reads notchType calls
 * isCutoutAvailable first. After disable(), isCutoutAvailable reports false and skips probing, so
 * notchType stays -1 unless detection already ran.
 */
package com.bravadex.tmreader.reader.systembar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.readsdk.loader.BitmapManager;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 刘海屏适配
 *
 */

public class CutoutScreenAdapter {

    /***
     * -1 default、1 miui、2 meizu、3 oppo
     */
    private static int notchType = -1;
    /**
     * Cached detection result: 0 means not yet probed, 1 means a cutout was found, -1 means none
     * was found.
     */
    private static volatile int notchState = 0;

    /**
     * 检测是否有刘海屏
     *
     * @return 是否有刘海屏，已禁用时返回 false
     */
    public static boolean isCutoutAvailable() {
        // The disabled check comes before the cache, so it overrides even an earlier positive
        // result and also prevents detection from filling notchType.
        if (disabled.get()) {
            return false;
        }
        // Case 0 probes and stores the result, so later calls are answered from the cache; a
        // cached -1 falls through to the final comparison and yields false.
        switch (notchState) {
            case 0:
                notchState = detectCutout();
                break;
            case 1:
                return true;
            default:
                break;
        }
        return notchState == 1;
    }

    /**
     * The probes are chained with short-circuit ||, so none runs after the first positive one.
     * Only hasOppoNotch, hasMiuiNotch and hasMeizuNotch set notchType. A hit from hasHuaweiNotch,
     * hasVivoNotch or isOnePlus6T therefore returns 1 while notchType stays -1, and the
     * notchType-based flag helpers do nothing for those devices.
     */
    private static int detectCutout() {
        if (hasOppoNotch()
                || hasHuaweiNotch()
                || hasVivoNotch()
                || hasMiuiNotch()
                || hasMeizuNotch()
                || isOnePlus6T()) {
            return 1;
        }
        return -1;
    }

    /**
     * Nothing in this class sets it back to false, so once disable() is called cutout support
     * stays off for the life of the process.
     */
    private static AtomicBoolean disabled = new AtomicBoolean(false);

    public static void disable() {
        CutoutScreenAdapter.disabled.set(true);
    }

    public static boolean isDisabled() {
        return CutoutScreenAdapter.disabled.get();
    }

    /**
     * Checks for a package-manager system feature; any exception is printed and counts as no
     * cutout.
     */
    private static boolean hasOppoNotch() {
        boolean ret = false;
        try {
            ret = BaseApplication.getAppContext().getPackageManager()
                    .hasSystemFeature("com.oppo.feature" +
                                    ".screen.heteromorphism");
            if (ret) {
                notchType = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Loads the utility class through the application class loader. On devices where the class or
     * method is missing, or where invocation fails, the failure is logged at debug level and the
     * probe returns false.
     */
    private static boolean hasHuaweiNotch() {
        try {
            ClassLoader cl = BaseApplication.getAppContext().getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) getNotchSize.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.debug("CutoutScreenAdapterUtil", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.debug("CutoutScreenAdapterUtil", "hasNotchInScreen NoSuchMethodException");
        } catch (Throwable e) {
            LogUtils.debug("CutoutScreenAdapterUtil", "hasNotchInScreen Exception");
        }
        return false;
    }

    private static boolean hasVivoNotch() {
        // Feature mask passed to FtFeature.isFeatureSupport; the probe returns true only when that
        // call yields Boolean true.
        final int VIVO_NOTCH = 0x00000020;//是否有刘海
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            Object instance = ftFeature.newInstance();
            Object result = method.invoke(instance, VIVO_NOTCH);
            // A result that is not a Boolean falls through to false, as does any Throwable raised
            // by the reflective calls.
            if (result instanceof Boolean) {
                return (boolean) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasMiuiNotch() {
        try {
            final String SYSTEM_PROPERTIES_CLASS =
                    "android.os.SystemProperties";
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method method = clazz.getMethod("getInt", String.class, int.class);
            // Reads the property through the hidden SystemProperties.getInt with a default of 0,
            // so only an explicit value of 1 counts as a cutout and sets notchType to 1.
            int result = (Integer) method.invoke(clazz, "ro.miui.notch", 0);

            if (result == 1) {
                notchType = 1;
                return true;
            }
        } catch (Exception e) {
            Log.e("CutoutScreenAdapterUtil", "get() ERROR!!! Exception!", e);
        }
        return false;
    }

    private static boolean hasMeizuNotch() {
        boolean ret = false;
        try {
            Class<?> flymeFeature = Class.forName("flyme.config.FlymeFeature");
            // The flag is a static field, so it is read with get(null); a missing class or field
            // is printed and leaves ret false.
            Field field = flymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            ret = (boolean) field.get(null);
            if (ret) {
                notchType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    private static boolean isOnePlus6T() {
        // Matched by exact string comparison, and both the model and the device name must match;
        // TextUtils.equals tolerates null Build values.
        return TextUtils.equals(Build.MODEL, "ONEPLUS A6010") && TextUtils.equals(Build.DEVICE, "OnePlus6T");
    }

    /**
     * Returns the caller's flag when shouldAdapt holds and 0 otherwise, so the result can be ORed
     * into window flags unconditionally; for example, portrait always yields 0 whatever flag is
     * passed.
     */
    public static int pickFlag(boolean isLandScape, boolean isAnyCornerCutoutSupported, int flag) {
        return shouldAdapt(isLandScape, isAnyCornerCutoutSupported) ? flag : 0;
    }




    /**
     * 横屏、有刘海屏且支持刘海区域显示时才需要适配
     */
    public static boolean shouldAdapt(boolean isLandScape, boolean isAnyCornerCutoutSupported) {
        // isCutoutAvailable sits between the two cheap checks, so portrait calls never trigger
        // detection, while landscape calls do even when the corner flag is false.
        return isLandScape && isCutoutAvailable() && isAnyCornerCutoutSupported;
    }

    /**
     * 允许页面内容延伸到刘海区域
     */
    public static void adaptActivity(Activity activity) {
        Window window = activity.getWindow();
        adaptWindow(window);
    }

    public static void adaptWindow(Window window) {
        // From Android P onward the platform short-edges cutout mode is used and no vendor probing
        // takes place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {
            // 触发检测以确定刘海屏类型
            isCutoutAvailable();
            try {
                // Only notchType 1, which hasMiuiNotch sets, adds the extra flags value 1792
                // through a reflective Window.addExtraFlags call; a missing method is logged and
                // ignored.
                if (notchType == 1) {
                    Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
                    addExtraFlags.invoke(window, 1792);
                }
            } catch (Exception e) {
                LogUtils.debug("CutoutScreenAdapterUtil", "adapt Activity Exception");
            }
        }
    }

    /**
     * 魅族刘海屏在 P 以下横屏时添加刘海区域显示标记
     */
    public static int addMeizuFlag(boolean isLandScape, boolean isAnyCornerCutoutSupported, int flags) {
        // Detection runs first so notchType is filled. The 0x80 bit is added only for type 2 in
        // landscape with corner support below P; for example, flags 0x01 becomes 0x81, and in any
        // other case flags is returned unchanged.
        isCutoutAvailable();
        if (notchType == 2 && isLandScape && isAnyCornerCutoutSupported && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // 魅族刘海区域显示标记
            return flags | 0x80;
        }
        return flags;
    }

    /**
     * 是否特殊的OPPO刘海小说截图规格
     *
     * @return true,是，需要做特殊处理
     */
    public static boolean isSpecialOppoScreen() {
        // Detection runs first so notchType is filled; the result is true only when hasOppoNotch
        // set type 3 and BitmapManager reports a bitmap height of exactly 2200 or 1467.
        isCutoutAvailable();

        int height = BitmapManager.getInstance().getBitmapHeight();

        return notchType==3&&(height == 2200 || height == 1467);
    }


}
