/*
 * Collects stateless helpers the reader uses for screen geometry, tap zones, text metrics,
 * brightness, connectivity and the bundled default font. Several read system services or resources
 * on demand and return a fixed fallback when the context is null or a lookup fails. toChapterInfos
 * converts TocItem entries into ChapterInfo objects, packing flag bits and the caller's flags into
 * page and word-count fields. getScreenSize feeds getScreenLongSide and getScreenShortSide through
 * maxOf and minOf.
 */
package com.bravadex.tmreader.reader.systembar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SdkVersions;
import com.bravadex.android.utils.c.SmartBarDetector;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.util.AppPaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示处理相关
 *
 */
@SuppressLint("NewApi")
public class DisplayUtil {


    /**
     * Returns 0 for a null context and 1 when SmartBarDetector reports a smart bar, which takes
     * priority over the immersive setting. It returns 2 when immersive mode is off on Ice Cream
     * Sandwich or later, and 0 in every other case.
     */
    public static int getScreenKind(Context context) {
        if (context == null) {
            return 0;
        }

        if (SmartBarDetector.hasSmartBar()) {
            return 1;
        } else if (!ReaderSettings.getInstance(context).isImmersive()) {
            if (SdkVersions.isIceCreamSandwichOrLater()) {
                return 2;
            }
        }

        return 0;

    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the resource is absent, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return Resources.getSystem().getDimensionPixelSize(resourceId);
    }

    /**
     * 获取版本
     *
     * @return
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断设备是否带有菜单键
     *
     * @param context
     * @param version
     * @return
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasMenuKey(Context context, int version) {
        // Starts at true, so a null context, a version below Ice Cream Sandwich or an exception
        // from ViewConfiguration all report a menu key; the version is supplied by the caller
        // rather than read from Build.
        boolean hasMenuKey = true;

        if (context == null) {
            return hasMenuKey;
        }

        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            } catch (Exception e) {
            }

            return hasMenuKey;
        }

        return hasMenuKey;
    }

    /**
     * 获取默认字体路径
     */
    public static String getFontPath(Context context) {
        // Location under AppPaths.getAppDir that prepareFontFile fills from the bundled asset.
        return AppPaths.getAppDir(context) + File.separator + "fonts/fzlth.ttf";
    }

    /**
     * 应用默认字体，只有在字体文件不存在时创建
     */
    public static String prepareFontFile(Context context) {
        // 阅读器默认字体
        String defaultFontPath = getFontPath(context);
        File defaultFontFile = new File(defaultFontPath);

        // An existing file is reused without checking its contents, so the asset is copied only
        // when the file is missing.
        if (defaultFontFile.exists()) {
            return defaultFontPath;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("preset/reader/fonts/fzlth.ttf");
            boolean result = CommonUtils.copyToFile(inputStream, defaultFontFile);
            // Both a failed copy and an IOException from opening the asset yield an empty string
            // instead of a path, so callers must check for that before loading the font.
            return result ? defaultFontPath : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static int getDimensionPixels(Context context, int id) {
        // A null context yields 0 rather than throwing; otherwise the dimension is converted to
        // whole pixels.
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * 把目录项转为章节信息
     */
    public static List<ChapterInfo> toChapterInfos(boolean isBold, boolean isVip, List<TocItem> chapterItemList) {
        // Builds one ChapterInfo per non-null TocItem, in list order, so null entries make the
        // result shorter than the input; chapterItemList itself must not be null because toArray
        // is called on it.
        List<ChapterInfo> choosedItems = new ArrayList<ChapterInfo>();

        TocItem[] items = chapterItemList.toArray(new TocItem[]{});
        for (TocItem info : items) {
            if (info == null) {
                continue;
            }
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setTitle(info.getTitle());
            chapterInfo.setPreview(info.getUri());
            chapterInfo.setLevel2(info.getChapterIndex());
            chapterInfo.setChapterId(String.valueOf(info.getChapterIndex()));

            // Bit 0x2 of the item flags sets isBuy and bit 0x4 sets isFree; isBuy makes startPage
            // 2, otherwise it is 1.
            boolean isBuy = (info.getFlags() & 2) == 2;
            boolean isFree = (info.getFlags() & 4) == 4;
            chapterInfo.setStartPage(isBuy ? 2 : 1);

            // 处理字数为空的情况，或者没有vip权限的情况
            boolean hasWordCount = !isFree;
            // wordCount is a 0/1 marker, not a count. For example, flags 2 with isVip and isBold
            // both false gives 0, flags 2 with isVip true gives 1, and flags 6 gives 0 because the
            // 0x4 bit is set.
            if (isBuy && !isVip && !isBold) {
                hasWordCount = false;
            }
            chapterInfo.setWordCount(hasWordCount ? 1 : 0);

            chapterInfo.setLevel(info.getLevel());
            // endPage stores isBold as 1 or 0 and free stores isVip, so every item in one call
            // gets the same values for these two fields.
            chapterInfo.setEndPage(isBold ? 1 : 0);
            chapterInfo.setFree(isVip);

            choosedItems.add(chapterInfo);
        }
        return choosedItems;
    }

    /**
     * 判断点击事件是否在中间区域
     *
     * @param x
     * @param screenWidth
     * @return
     */
    public static boolean isInMiddleArea(float x, int screenWidth) {
        // The thirds use integer division. With width 1080 the bounds are 360 and 720, so the
        // first area is x up to 360, the middle is strictly between 360 and 720, and the last is
        // above 720.
        return x > screenWidth / 3 && x < screenWidth * 2 / 3;
    }

    /**
     * 判断点击事件是否在第一个区域
     *
     * @param x
     * @param screenWidth
     * @return
     */
    public static boolean isInFirstArea(float x, int screenWidth) {
        return x <= screenWidth / 3;
    }

    /**
     * 判断点击事件是否在最后一个区域
     *
     * @param x
     * @param screenWidth
     * @return
     */
    public static boolean isInLastArea(float x, int screenWidth) {
        return x > screenWidth * 2 / 3;
    }

    /**
     * 根据当前文字大小计算行高
     */
    public static int getTextLineHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // FontMetrics.top is negative, so descent minus top is the full glyph height from the
        // tallest ascent down to the descent. It is rounded up and 2 pixels are added; a fresh
        // Paint means the default typeface is measured.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
    }

    /**
     * 当前网络是否已连接
     *
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo mNetworkInfo = getActiveNetworkInfo(context);
        // True only when an active network exists and reports itself available; a null context or
        // a missing connectivity service gives false.
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }


    /**
     * 获取网络信息
     *
     * @param context
     * @return
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo mNetworkInfo = null;
        if (null == context) {
            return mNetworkInfo;
        }

        // The service is fetched through the application context rather than the context passed
        // in.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == mConnectivityManager) {
            return null;
        }

        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo;
    }

    /**
     * 获取屏幕亮度
     *
     * @param appContext
     * @return
     */
    public static int getScreenBrightness(Context appContext) {
        if (appContext == null) {
            // 255 is the fallback both for a null context and when the setting cannot be read, for
            // example when Settings.SettingNotFoundException is caught.
            return 255;
        }

        int defVal = 255;
        try {
            defVal = Settings.System.getInt(appContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defVal;
    }

    /**
     * 通过RGB计算亮度
     *
     * @param color
     * @return
     */
    public static float getLuminance(int color) {
        // Weighted sum of the RGB channels with alpha ignored, in the range 0 to 255; for example,
        // pure white gives 255 and pure red gives about 76.2.
        float luminance = 0.299F * Color.red(color) + 0.587F * Color.green(color)
                + 0.114F * Color.blue(color);
        return luminance;
    }

    /**
     * @return 长边
     */
    public static int getScreenLongSide(Context context) {
        int size[] = getScreenSize(context);
        // Taking the larger of width and height makes the result independent of the current
        // orientation; getScreenShortSide does the same with the smaller one.
        return maxOf(size[1], size[0]);
    }

    /**
     * @return 短边
     */
    public static int getScreenShortSide(Context context) {
        int size[] = getScreenSize(context);
        return minOf(size[1], size[0]);
    }

    /**
     * @param context
     * @return 屏幕尺寸 {width, height}
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics mMetrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRealMetrics reports the full display including system decoration areas. If the
        // reflective call fails, it is called directly on API 17 and later, while older versions
        // fall back to getMetrics, which excludes those areas. The context must not be null.
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, mMetrics);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(mMetrics);
            } else {
                display.getMetrics(mMetrics);
            }
        }
        return new int[]{mMetrics.widthPixels, mMetrics.heightPixels};
    }

    public static int minOf(int a, int b) {
        return a > b ? b : a;
    }

    public static int maxOf(int a, int b) {
        return a > b ? a : b;
    }

}
