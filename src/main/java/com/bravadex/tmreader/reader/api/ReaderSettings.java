/*
 * Process-wide holder of reader layout metrics and user preferences. The first getInstance call
 * builds it from the application context. Pixel dimensions come from resources, display facts from
 * DisplayUtil and NavigationBarUtils, and each preference from ReaderConfig. Preference setters
 * update the cached field and write the value back through ReaderConfig, while getters return the
 * cached field, so the values are not reread after construction; the auto-turn gear and style are
 * the exception. The style, progress-scope and page-turn-mode change flags live only in memory.
 */
package com.bravadex.tmreader.reader.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.reader.ReaderConstants;
import com.bravadex.tmreader.reader.core.R;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.reader.systembar.ReaderConfig;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.util.NavigationBarUtils;

public class ReaderSettings {
    private static ReaderSettings sInstance;
    private static float GOLDEN_RATIO = 1.618f;

    private Context mContext;
    /**
     * Index into ReaderConstants.LINE_SPACINGS, 0 to 3; index 0 gives a spacing of 0.
     */
    private int mStyle;  // 行间距
    private float density;

    private int navigationBarHeight;//导航栏高度

    private int statusBarHeight;
    private int scrollTitleMargin = 0;//上滑中标题离顶部的高度
    private int lineHeightOne = 0;//单行正文的行高
    private int paddingLeft;//阅读内容左缩进
    private int paddingRight;//阅读内容右缩进
    /**
     * These pixel defaults stay only when the instance is built with a null context, because init
     * otherwise replaces them with resource dimensions.
     */
    private int pageTextSize = 30;//默认字体
    private int lastTextSize;//保存上一次设置字体大小

    private int paddingTop = 22;//每页文字距上边距的距离
    private int textMarginTop1 = 24;//首页首行文字距上边距的距离
    private int textMarginTop2 = 34;//首页首行文字距上边距的距离
    private int marginBottomToContent = 22;//文字到导航栏的距离
    private int paddingBottom = 22;//每页文字距下边距的距离
    private int bottomBorderHeight;//底部边框高度

    private boolean progressScopeChanged = false;
    private boolean styleChanged = false;
    private boolean tipVisible = false;//显示操作提示
    private boolean showTitle = true;//显示标题
    private int flipMode = 0;
    private int screenTime = 0;

    private boolean volumeKeyPageTurning = true;
    private boolean systemBrightness;
    private boolean fullScreen = true;//是否全屏
    private ThemePalette readerTheme;
    private boolean nightMode;

    /**
     * Stays -1 when init returns early on a null context.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    private int textSize;
    private int pageTurnMode;
    private int titleFontSize;
    /**
     * Index into ReaderConstants.TEXT_SIZES, 0 to 6; textSize holds that entry converted to
     * pixels.
     */
    private int fontIndex;//字体
    private String fontFamily;
    private int readerBrightness;
    private float brightness;
    private boolean immersive = true;//是否是全面屏

    private int pendingStyle = 0; // 更换主题待用
    private boolean pageTurnModeChanged;

    private int topOffset;
    //章节 更多设置
    private int readProgressScope;
    private boolean turnPageBothSide;
    private boolean openLastRead;

    private ReaderSettings(Context context) {
        init(context);
    }

    /**
     * Only the first call's context is used, and later calls return the same instance whatever
     * context they pass.
     */
    public static ReaderSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReaderSettings.class) {
                if (sInstance == null) {
                    sInstance = new ReaderSettings(context);
                }
            }
        }

        return sInstance;
    }

    private void init(Context context) {
        // With a null context every field keeps its declared default and mContext stays null.
        if (context == null) {
            return;
        }
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        mContext = context.getApplicationContext();
        Resources resources = mContext.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;

        statusBarHeight = CommonUtils.getStatusBarHeight(mContext);

        //textview里面上方可以显示标题的高度
        scrollTitleMargin = resources.getDimensionPixelSize(R.dimen.scroll_title_margin);

        lineHeightOne = resources.getDimensionPixelSize(R.dimen.line_height_one);

        paddingLeft = resources.getDimensionPixelSize(R.dimen.page_padding_left);
        paddingRight = resources.getDimensionPixelSize(R.dimen.page_padding_right);
        pageTextSize = resources.getDimensionPixelSize(R.dimen.page_text_size);
        lastTextSize = pageTextSize;
        paddingTop = resources.getDimensionPixelSize(R.dimen.page_padding_top);
        paddingBottom = resources.getDimensionPixelSize(R.dimen.page_padding_bottom);
        marginBottomToContent = resources.getDimensionPixelSize(R.dimen.page_margin_bottom_to_content);
        textMarginTop1 = resources.getDimensionPixelSize(R.dimen.page_text_margin_top_1);
        textMarginTop2 = resources.getDimensionPixelSize(R.dimen.page_text_margin_top_2);
        bottomBorderHeight = resources.getDimensionPixelSize(R.dimen.page_bottom_border_height);

        fontIndex = ReaderConfig.getFontSize(mContext);
        // The stored font size setting is an index, not a size. For example, index 3 picks 17 dp,
        // which becomes about 34 px at density 2.
        textSize = DisplayUtils.dip2px(mContext, ReaderConstants.TEXT_SIZES[fontIndex]);
        titleFontSize = ReaderConfig.getTitleFontSize(mContext);
        volumeKeyPageTurning = ReaderConfig.isVolumeKeyPageTurning(mContext);
        pageTurnMode = ReaderConfig.getPageTurnMode(mContext);
        readerBrightness = ReaderConfig.getBrightness(mContext);
        nightMode = ReaderConfig.isNightMode(mContext);
        mStyle = ReaderConfig.getSpaceStyle(mContext);

        // This must follow the nightMode read, because the day or night theme is chosen from it.
        readerTheme = ReaderConfig.getTheme(mContext, nightMode);
        fontFamily = ReaderConfig.getFontName(mContext);
        screenTime = ReaderConfig.getScreenTime(mContext);
        systemBrightness = ReaderConfig.isSystemBrightness(mContext);
        showTitle = ReaderConfig.isAvailable(mContext);

        // fullScreen is never set false in this class, so topOffset is 0 here.
        topOffset = fullScreen ? 0 : DisplayUtil.getStatusBarHeight();

        navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(mContext);

        // Width is always the short side and height the long side, whatever the current
        // orientation.
        screenWidth = DisplayUtil.getScreenShortSide(mContext);
        screenHeight = DisplayUtil.getScreenLongSide(mContext);
        int sdkVersion = DisplayUtil.getSdkVersion();
        // Devices without a hardware menu key are treated as immersive.
        immersive = !DisplayUtil.hasMenuKey(mContext, sdkVersion);

        readProgressScope = ReaderConfig.getReadProgressScope(mContext);
        turnPageBothSide = ReaderConfig.isTurnPageBothSide(mContext);
        openLastRead = ReaderConfig.isOpenLastRead(mContext);
    }

    public void setSystemBrightness(boolean enable) {
        systemBrightness = enable;
        ReaderConfig.setSystemBrightness(mContext, systemBrightness);
    }

    public boolean isSystemBrightness() {
        return systemBrightness;
    }

    public int getScreenTime() {
        return screenTime;
    }

    public void setScreenTime(int time) {
        screenTime = time;
        ReaderConfig.setScreenTime(mContext, time);
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public void setNavigationBarHeight(int height) {
        // Only fills in a height that is not yet known. For example, if init read 0, a later call
        // with 48 stores 48, and any call after that is ignored.
        if (navigationBarHeight <= 0) {
            navigationBarHeight = height;
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getTextMarginTop1() {
        return textMarginTop1;
    }

    public int getPageTextSize() {
        return pageTextSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getDefaultTextSize() {
        return ReaderConstants.DEFAULT_TEXT_SIZE;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public int getPageTurnMode() {
        return pageTurnMode;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public float getDensity() {
        return density;
    }

    public int getMarginBottomToContent() {
        return marginBottomToContent;
    }

    public float getStyleLineSpacing() {
        // mStyle indexes LINE_SPACINGS directly, so a value outside 0 to 3 throws here.
        return ReaderConstants.LINE_SPACINGS[mStyle];
    }

    public float getDefaultLineSpacing() {
        // The default is the third entry, 1.85.
        return ReaderConstants.LINE_SPACINGS[2];
    }

    public float getBrightness() {
        return brightness;
    }

    public void setStyle(int index) {
        // This does not touch styleChanged; callers set that flag separately through
        // setStyleChanged.
        mStyle = index;
        ReaderConfig.setSpaceStyle(mContext, index);
    }

    /**
     * The two change flags are kept in memory only and start as false on every new instance.
     */
    public void setProgressScopeChanged(boolean progressScopeChanged) {
        this.progressScopeChanged = progressScopeChanged;
    }

    public void setStyleChanged(boolean styleChanged) {
        this.styleChanged = styleChanged;
    }

    public boolean isProgressScopeChanged() {
        return progressScopeChanged;
    }

    public boolean isStyleChanged() {
        return styleChanged;
    }

    public boolean isTipVisible() {
        return tipVisible;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setReaderBrightness(int brightness) {
        readerBrightness = brightness;
        ReaderConfig.setBrightness(mContext, brightness);
    }

    public void setFontFamily(String family) {
        fontFamily = family;
        ReaderConfig.setFontName(mContext, family);
    }

    public boolean isImmersive() {
        return immersive;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getTextMarginTop2() {
        return textMarginTop2;
    }

    public ThemePalette getReaderTheme() {
        return readerTheme;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public int getReaderBrightness() {
        return readerBrightness;
    }

    public void setFontIndex(int index) {
        fontIndex = index;
        // An index outside 0 to 6 throws here, before anything is saved, so fontIndex changes but
        // textSize and the stored setting keep their old values.
        textSize = DisplayUtils.dip2px(mContext, ReaderConstants.TEXT_SIZES[index]);
        ReaderConfig.setFontSize(mContext, index);
    }


    public void setNightMode(boolean night) {
        nightMode = night;
        // The night flag is saved first so that the theme fetched next matches the new mode.
        ReaderConfig.setNightMode(mContext, nightMode);
        readerTheme = ReaderConfig.getTheme(mContext, nightMode);
    }

    public ThemePalette getThemeForNightMode(boolean night) {
        return ReaderConfig.getTheme(mContext, night);
    }

    public void setReaderTheme(ThemePalette theme) {
        readerTheme = theme;
        // The palette is saved together with the current night flag.
        ReaderConfig.setTheme(mContext, readerTheme, nightMode);
    }

    public void setPageTurnMode(int mode) {
        // The flag latches true on a real change and stays set until clearPageTurnModeChanged.
        // Setting the same value leaves it as it was.
        if (pageTurnMode != mode) {
            pageTurnModeChanged = true;
        }
        pageTurnMode = mode;
        ReaderConfig.setPageTurnMode(mContext, pageTurnMode);
    }

    public void setVolumeKeyPageTurning(boolean volumeKeyPageTurning) {
        this.volumeKeyPageTurning = volumeKeyPageTurning;
        ReaderConfig.setVolumeKeyPageTurning(mContext, volumeKeyPageTurning);
    }

    public boolean isVolumeKeyPageTurning() {
        return volumeKeyPageTurning;
    }

    public void clearPageTurnModeChanged() {
        pageTurnModeChanged = false;
    }

    public void setPendingStyle(int pendingStyle) {
        this.pendingStyle = pendingStyle;
    }

    public int getReadProgressScope() {
        return readProgressScope;
    }

    public void setReadProgressScope(int readProgressScope) {
        this.readProgressScope = readProgressScope;
        ReaderConfig.setReadProgressScope(mContext, readProgressScope);
    }

    public boolean isTurnPageBothSide() {
        return turnPageBothSide;
    }

    public void setTurnPageBothSide(boolean turnPageBothSide) {
        this.turnPageBothSide = turnPageBothSide;
        ReaderConfig.setTurnPageBothSide(mContext, this.turnPageBothSide);
    }

    public void setOpenLastRead(boolean openLastRead) {
        this.openLastRead = openLastRead;
        ReaderConfig.setOpenLastRead(mContext, this.openLastRead);
    }

    public int getStatusBarHeight() {
        // A height of 0 from init, or before layout, is retried on each call until a non-zero
        // value is obtained, and is then cached.
        if (statusBarHeight == 0) {
            statusBarHeight = CommonUtils.getStatusBarHeight(mContext);
        }
        return statusBarHeight;
    }

    /**
     * Not cached: the auto-turn gear and style are read from and written to ReaderConfig on
     * every call.
     */
    public int getAutoTurnGear() {
        return ReaderConfig.getAutoTurnGear(mContext);
    }

    public void setAutoTurnGear(int gear) {
        ReaderConfig.setAutoTurnGear(mContext, gear);
    }

    public int getAutoTurnStyle() {
        return ReaderConfig.getAutoTurnStyle(mContext);
    }

    public void setAutoTurnStyle(int style) {
        ReaderConfig.setAutoTurnStyle(mContext, style);
    }

}
