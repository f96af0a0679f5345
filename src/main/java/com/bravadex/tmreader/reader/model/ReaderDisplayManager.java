/*
 * Bridges the app's reader settings and the reading engine. It builds the engine's initial
 * settings objects. On each user change (theme, font size, typeface, pending options) it stores
 * the new value in readerConfig, copies derived values onto the engine's live ReaderSettings2 and
 * pushes them back through updateSettings. It also sets window brightness, screen orientation and
 * navigation bar color. A placeholder drawable and an image color filter are cached and rebuilt
 * only when night mode differs from the mode they were built for. Theme listeners are called after
 * a theme has been pushed to the engine.
 */
package com.bravadex.tmreader.reader.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.readsdk.api.BookInfo;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.TextStyles;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.FontUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.ImageUtils;
import com.bravadex.tmreader.reader.PageTurningMode;
import com.bravadex.tmreader.reader.ReaderConstants;
import com.bravadex.tmreader.reader.core.R;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 主题管理类
 */
public class ReaderDisplayManager {
    /**
     * One instance reused and overwritten by every buildReadBook call for a top-class-503 book.
     */
    private BookInfo readBook;

    /**
     * 夜间模式下图片使用的颜色滤镜
     */
    private ColorMatrixColorFilter nightColorFilter;

    private Context mContext;
    private ReaderSdk readEngine;
    private Drawable placeholderDrawable;

    private Window window;
    private Handler mHandler;
    private PayBookInfo userState;
    private String appDir;

    /**
     * Night mode each cached object was built for; each getter compares it with the current mode
     * to decide whether to reuse.
     */
    private boolean drawableNightMode = false;
    private boolean filterNightMode = false;

    /**
     * App-level settings from getInstance, read and written here and shared with any other holder
     * of the same instance.
     */
    private com.bravadex.tmreader.reader.api.ReaderSettings readerConfig;

    /**
     * HashSet, so adding the same listener twice registers it once and call order is not defined.
     */
    private Set<ThemeChangeListener> themeListeners = new HashSet<>();

    /**
     * The context must be an Activity, because the window is taken through a cast that throws
     * ClassCastException otherwise. Pending style is reset to 0 and the stored page-turn mode is
     * pushed to the engine before orientation and brightness are applied.
     */
    public ReaderDisplayManager(Context context, ReaderSdk readEngine, PayBookInfo userState) {
        this.mContext = context;
        this.window = ((Activity) context).getWindow();
        this.appDir = AppPaths.getRootPath(context);
        this.readerConfig = com.bravadex.tmreader.reader.api.ReaderSettings.getInstance(context);
        this.readerConfig.setPendingStyle(0);
        this.readEngine = readEngine;
        PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(readerConfig.getPageTurnMode());
        this.readEngine.setPageTurnMode(toEngineTurnMode(pageTurningMode));
        applyOrientation(context);
        // Main-looper handler that applyPageOptions uses to post the engine update onto the UI
        // thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.userState = userState;
    }

    private void applyOrientation(Context context) {
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            // Portrait when show-title is on, landscape otherwise.
            if (readerConfig.isShowTitle()) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // Applies the stored reader brightness; it takes effect only when the
            // system-brightness flag is off.
            applyBrightness((Activity) context, readerConfig.getReaderBrightness());
        }
    }

    //调整屏幕亮度
    public void changeBrightness(int brightness) {
        // When the requested value equals the system brightness, the system flag is set to true,
        // which applyBrightness treats as following the system. Otherwise the value is stored and
        // used as an override.
        int screenBrightness = DisplayUtil.getScreenBrightness(mContext);
        if (screenBrightness == brightness) {
            readerConfig.setSystemBrightness(true);
        } else {
            readerConfig.setSystemBrightness(false);
            readerConfig.setReaderBrightness(brightness);
        }
        // Passes the raw request even when following the system, because applyBrightness then
        // ignores the value.
        applyBrightness((Activity) mContext, brightness);
    }

    public void applyBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }

        //是否跟随系统
        boolean systemBrightness = readerConfig.isSystemBrightness();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (systemBrightness) {
            // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Maps the 0–255 scale to 0–1, and 0 or below is raised to 0.1 instead of 0. For
            // example, 128 gives 128 / 255 ≈ 0.502.
            if (brightness <= 0) {
                lp.screenBrightness = 0.1f;
            } else {
                lp.screenBrightness = (brightness * 1.0f) / 255.0f;
            }
        }
        // The fetched params are a copy for editing, so setAttributes is needed for the window to
        // take the new value.
        activity.getWindow().setAttributes(lp);
    }

    public void toggleNightMode() {
        boolean nightMode = readerConfig.isNightMode();
        // Only flips the stored flag and refreshes nothing else. getNightColorFilter and
        // getPlaceholderDrawable see the change on their next call.
        readerConfig.setNightMode(!nightMode);
    }

    /**
     * 应用新的主题配色，将重新应用到阅读引擎配置
     *
     * @param theme 新的主题配色
     */
    public void applyTheme(ThemePalette theme) {
        // Stored first because applyThemeColors reads the theme back from readerConfig.
        readerConfig.setReaderTheme(theme);
        ReaderSettings2 readerSettings2 = readEngine.getSettings();
        applyThemeColors(readerSettings2);
        applySettings(readerSettings2);
        // Listeners run on the caller's thread after the engine update has been attempted.
        notifyThemeChanged(theme, readerConfig.isNightMode());
    }

    public ReaderSettings createEngineConfig(BookInfo catalogInfoDecoratorImpl) {
        ReaderSettings.TextConfig textConfig = new ReaderSettings.TextConfig();
        textConfig.setTextStyle(TextStyles.Flags.BOLD);
        // The product of getBrightness() and getTitleFontSize() is formed first and then divided
        // by getTextSize().
        float ratio = readerConfig.getBrightness() * readerConfig.getTitleFontSize() / readerConfig.getTextSize();
        textConfig.setLineHeightRatio(ratio);
        textConfig.setFixedTopMarginPx(readerConfig.getTextMarginTop2());
        // Cache and data folders sit under the app root. Paragraph spacing is fixed at
        // (LINE_SPACINGS[2] - 1) * 1.5, so 1.4 gives 0.6.
        ReaderSettings buildSettings = new ReaderSettings.Builder()
                .setCacheDirectory(appDir + "/engine/cache")
                .setDataDirectory(appDir + "/engine/source")
                .setDefaultFontSize(readerConfig.getDefaultTextSize())
                .setLineSpacing(readerConfig.getDefaultLineSpacing())
                .setParagraphSpacing((ReaderConstants.LINE_SPACINGS[2] - 1.0f) * 1.5f)
                .setDecorator(catalogInfoDecoratorImpl)
                .setShowHeader(true)
                .setShowFooter(true)
                .setTextConfig(textConfig)
                .build();

        return buildSettings;
    }

    public BookInfo buildReadBook(PayBookInfo infoSummary) {
        // Only books whose top class is 503 get a BookInfo, and all others return null. References
        // returned earlier point to the same object and see the overwritten fields.
        if (infoSummary.getBookTopClass() == 503) {
            if (readBook == null) {
                readBook = new BookInfo();
            }

            readBook.setTitle(infoSummary.getBookName());
            readBook.setAuthor(infoSummary.getBookSourceName()); //作者用bookSourceName
            readBook.setPublisher(infoSummary.getPublisher());
            readBook.setTranslator(infoSummary.getTranslator());
            readBook.setIsbn(infoSummary.getIsbn());
            return readBook;
        }

        return null;
    }

    public ReaderSettings2 createReadSdkSettings() throws InitEngineException {
        ReaderSettings2 readerSettings2 = new ReaderSettings2();

        String fontPath = DisplayUtil.prepareFontFile(mContext);
        // 加入字体文件
        if (!TextUtils.isEmpty(fontPath)) {
            readerSettings2.addExtraFontPath(fontPath);
        } else {
            // 获取系统默认中文字体名称
            String cjkFont = FontUtils.getCjkFontName();
            if (TextUtils.isEmpty(cjkFont)) {
                // Reached only when no bundled font path was prepared and no system CJK font name
                // was found.
                throw new InitEngineException(-2);
            }
            readerSettings2.setFontName(cjkFont);
            readerSettings2.setTextColor(cjkFont);
        }
        applyProgressStyle(readerSettings2);
        // 左右边距按屏幕密度换算
        float density = DisplayUtils.getDensity(mContext);
        float paddingValue = 0.0f;
        if (!CommonUtils.floatEquals(density, 0.0f)) {
            // Left and right padding is (pageTextSize + textMarginTop1 + paddingTop) / density.
            // For example, 30 + 12 + 6 at density 2 gives 24. If density reads as 0, the padding
            // stays 0 so there is no division by zero.
            paddingValue = (float) (readerConfig.getPageTextSize() + readerConfig.getTextMarginTop1()  + readerConfig.getPaddingTop())/ density;
        }

        applyPaddingTop(readerSettings2);
        readerSettings2.setPaddingLeft(paddingValue);
        readerSettings2.setPaddingRight(paddingValue);
        applyTypefaceSettings(readerSettings2);
        applyTextSize(readerSettings2);
        applyParagraphSpacing(readerSettings2);
        // Theme colors come last; this also sets the window's navigation bar color and may write
        // the placeholder image file.
        applyThemeColors(readerSettings2);
        return readerSettings2;
    }

    /**
     * Reapplies only the top-inset value derived from full-screen, title and status bar height,
     * then pushes the engine's current settings back. Update failures are printed and ignored.
     */
    public void refreshEngineSettings() {
        ReaderSettings2 readerSettings2 = readEngine.getSettings();
        applyPaddingTop(readerSettings2);
        try {
            readEngine.updateSettings(readerSettings2);
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
    }

    private void applyPaddingTop(ReaderSettings2 readerSettings2) {
        // pickFlag turns the full-screen and title flags and status bar height into a pixel inset.
        // That inset is divided by density and skipped when density is 0, so 48 px at density 3
        // gives 16.
        int paddingTop = CutoutScreenAdapter.pickFlag(readerConfig.isFullScreen(),
                readerConfig.isShowTitle(), readerConfig.getStatusBarHeight());
        float density = DisplayUtils.getDensity(mContext);
        if (!CommonUtils.floatEquals(density, 0.0f)) {
            readerSettings2.setParagraphSpacing((float) paddingTop / density);
        }
    }

    public int getBackgroundColor() {
        // Translucent black overlay: alpha 0x60 (96 of 255) in night mode and 0x0F (15) in day
        // mode.
        return isNightMode() ? 0x60000000 : 0x0F000000;
    }

    /**
     * Returns a path to the day or night placeholder PNG under the app root and writes it from the
     * drawable resource on first use. Returns null when the folder cannot be made, the resource is
     * not a bitmap, or the save leaves no file.
     */
    private String ensurePlaceholderImage(Context context) {
        boolean isNightMode = readerConfig.isNightMode();
        String imageName = isNightMode ? "img_reader_placeholder_dark.png" : "img_reader_placeholder_light.png";
        String iconDir = appDir + File.separator + ".athenaimages/" + imageName;
        File iconFile = new File(iconDir);
        if (iconFile.exists()) {
            return iconDir;
        }
        File fileDir = iconFile.getParentFile();
        if (!fileDir.exists()) {
            boolean mkdirsSuccess = fileDir.mkdirs();
            if (!mkdirsSuccess) {
                return null;
            }
        }
        int resId = isNightMode ? R.drawable.img_reader_placeholder_dark : R.drawable.img_reader_placeholder_light;

        Drawable drawable = context.getResources().getDrawable(resId);
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        iconFile = new File(iconDir);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        ImageUtils.saveBitmap(bitmap, iconFile);
        // Success is judged by whether the file now exists, since the save call's result is not
        // read.
        if (iconFile.exists()) {
            return iconDir;
        }
        return null;
    }

    /**
     * 将主题配色应用到阅读引擎
     *
     * @param readerSettings2 阅读引擎配置
     */
    private void applyThemeColors(ReaderSettings2 readerSettings2) {
        ThemePalette themePalette = readerConfig.getReaderTheme();
        // On API 26 and above, or in night mode, the navigation bar takes the theme tint; below
        // API 26 in day mode it is forced black.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O || readerConfig.isNightMode()) {
            window.setNavigationBarColor(ContextCompat.getColor(mContext,themePalette.getTintColor()));
        }else {
            window.setNavigationBarColor(Color.BLACK);
        }
        int backgroundColor = ContextCompat.getColor(mContext, themePalette.getProgressColor());
        readerSettings2.setBgColor(backgroundColor);
        int textColor = ContextCompat.getColor(mContext, themePalette.getSubTextColor());
        // 设置正文颜色
        readerSettings2.setFontSize(textColor);
        // 设置缩进位置颜色
        readerSettings2.setParagraphIndent(textColor);
        // 设置进度条和电池颜色
        int footerSize = ContextCompat.getColor(mContext, themePalette.getLinkColor());
        readerSettings2.setFooterSize(footerSize);

        // 设置占位图
        String placeholderUrl = ensurePlaceholderImage(mContext);
        // A null path is passed on when the placeholder file could not be written.
        readerSettings2.setBackgroundPath(placeholderUrl);

    }

    /**
     * 调整字号
     *
     * @param index 字号等级
     */
    public void changeFontSize(int index) {
        // The level is stored first, then the size values are recomputed from readerConfig and
        // pushed to the engine.
        readerConfig.setFontIndex(index);
        ReaderSettings2 readerSettings2 = readEngine.getSettings();
        applyTextSize(readerSettings2);
        applySettings(readerSettings2);
    }

    /**
     * 调整字体
     *
     * @param typeface 需要使用到的字体
     */
    public void applyTypeface(TypefaceInfo typeface) {
        // Stored before applyTypefaceSettings reads it back; a file missing on disk makes that
        // method fall back to the bundled font.
        readerConfig.setFontFamily(typeface.getFontFileName());
        ReaderSettings2 readerSettings2 = readEngine.getSettings();
        applyTypefaceSettings(readerSettings2);
        applySettings(readerSettings2);
    }

    /**
     * 应用字体配置，字体文件不存在时回退到默认字体
     *
     * @param readerSettings2 阅读SDK配置
     */
    private void applyTypefaceSettings(ReaderSettings2 readerSettings2) {
        String fontFile = readerConfig.getFontFamily();
        // An empty stored name leaves the engine's font setting untouched.
        if (TextUtils.isEmpty(fontFile)) {
            return;
        }
        String userFont = appDir + File.separator + "fonts/" + fontFile;
        File fontLoadFile = new File(userFont);
        // If the chosen file is missing and its path differs from the prepared default, the stored
        // choice is reset to fzlth.ttf and the default path is used.
        if (!fontLoadFile.exists()) {
            String defFontUserFile = DisplayUtil.prepareFontFile(mContext);
            if (!TextUtils.equals(userFont, defFontUserFile)) {
                readerConfig.setFontFamily("fzlth.ttf");
                userFont = defFontUserFile;
            }
        }

        readerSettings2.setHeaderText(userFont);
        // The offset is 1 only for top-class-801 books whose font name was fzlth.ttf on entry.
        // Because the original name is compared, a fallback above still gives 0.
        if (userState.isTopClass801()) {
            if (TextUtils.equals(fontFile, "fzlth.ttf")) {
                readerSettings2.setProgressOffset(1);
            } else {
                readerSettings2.setProgressOffset(0);
            }
        } else {
            readerSettings2.setProgressOffset(0);
        }
    }

    private void applyTextSize(ReaderSettings2 readerSettings2) {
        float density = DisplayUtils.getDensity(mContext);
        float letterSpacing = 0.0f;
        // The value is (textSize / density) / defaultTextSize. For example, 54 px at density 3 is
        // 18, and 18 over a default of 18 gives 1.0. Density 0 gives 0.
        if (!CommonUtils.floatEquals(density, 0.0f)) {
            letterSpacing = readerConfig.getTextSize() / density;
        }
        float allDiff = letterSpacing / readerConfig.getDefaultTextSize();

        readerSettings2.setLetterSpacing(allDiff);
    }

    private void applySettings(ReaderSettings2 readerSettings2) {
        try {
            // Shared push to the engine; a ReadSdkException is printed, not rethrown.
            readEngine.updateSettings(readerSettings2);
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
    }

    private void applyParagraphSpacing(ReaderSettings2 readerSettings2) {
        // 设置行间距
        float diff = readerConfig.getStyleLineSpacing() / readerConfig.getDefaultLineSpacing();
        readerSettings2.setLineSpacingScale(diff);
    }

    /**
     * 应用当前积压的设置配置
     */
    public void applyPendingOptions() {
        ReaderFlags pageOption = buildPendingOptions();
        // Does nothing when no pending flag was built or none of them is set.
        if (pageOption == null || !pageOption.isAnySet()) {
            return;
        }
        // Only flags that are set are applied, and each one's marker in readerConfig is cleared as
        // it is applied.
        applyPageOptions(pageOption);
    }

    /**
     * Creates the flags object only when a marker is set, so it returns null when none of the
     * three readerConfig checks is true. The page-turn flag is never set here.
     */
    private ReaderFlags buildPendingOptions() {
        ReaderFlags readerFlags = null;
        if (readerConfig.isTipVisible()) {
            readerFlags = new ReaderFlags();
            readerFlags.setNightMode(true);
        }

        if (readerConfig.isProgressScopeChanged()) {
            if (readerFlags == null) {
                readerFlags = new ReaderFlags();
            }
            readerFlags.setProgressScopeChanged(true);
        }

        if (readerConfig.isStyleChanged()) {
            if (readerFlags == null) {
                readerFlags = new ReaderFlags();
            }
            readerFlags.setStyleChanged(true);
        }
        return readerFlags;
    }

    /**
     * 应用页面配置选项
     *
     * @param pageOption 页面选项
     */
    public void applyPageOptions(ReaderFlags pageOption) {
        if (pageOption == null) {
            return;
        }
        // A page-turn change goes straight to the engine and clears its marker, with no settings
        // push.
        if (pageOption.isPageTurnModeChanged()) {
            PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(readerConfig.getPageTurnMode());
            readEngine.setPageTurnMode(toEngineTurnMode(pageTurningMode));
            readerConfig.clearPageTurnModeChanged();
        }

        // The engine settings are pushed only for the scope or style options. The page-turn
        // option sets the page-turn mode directly.
        boolean updateConfig = pageOption.isProgressScopeChanged() || pageOption.isStyleChanged();
        // 以下改变需要更新到引擎的设置对象
        ReaderSettings2 readerSettings2 = readEngine.getSettings();
        // Each marker is cleared right after it is applied to the settings object, so a repeat
        // call does not apply it again.
        if (pageOption.isProgressScopeChanged()) {
            applyProgressStyle(readerSettings2);
            readerConfig.setProgressScopeChanged(false);
        }
        if (pageOption.isStyleChanged()) {
            applyParagraphSpacing(readerSettings2);
            readerConfig.setStyleChanged(false);
        }

        if (updateConfig) {
            // Posted to the main thread, so the push runs after this method returns, even when
            // called on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    applySettings(readerSettings2);
                }
            });
        }
    }

    /**
     * SMOOTH maps to 0, SIMULATION to 1, NOEFFECT to 2 and FADEIN to 3, and any other mode falls
     * back to 0.
     */
    private int toEngineTurnMode(PageTurningMode pageTurningMode) {
        switch (pageTurningMode) {
            case SMOOTH: // 光滑模式
                return 0;
            case SIMULATION://仿真模式
                return 1;
            case FADEIN:
                return 3;
            case NOEFFECT: // 无动画
                return 2;
            default:
                return 0;
        }
    }

    public ThemePalette getTheme() {
        return readerConfig.getReaderTheme();
    }

    /**
     * 是否处于夜间
     *
     * @return true处于夜间模式
     */
    public boolean isNightMode() {
        return readerConfig.isNightMode();
    }

    private void applyProgressStyle(ReaderSettings2 readerSettings2) {
        int progressScope = readerConfig.getReadProgressScope();
        // Scope 0 maps to progress style 2, and 1 maps to 1. Other values leave the setting
        // unchanged.
        if (progressScope == 0) {
            readerSettings2.setProgressStyle(2);
        } else if (progressScope == 1) {
            readerSettings2.setProgressStyle(1);
        }
    }

    public Drawable getPlaceholderDrawable() {
        boolean nightMode = readerConfig.isNightMode();
        // The cached drawable is reused while night mode matches the mode it was loaded for; a
        // flip reloads the day or night resource.
        if (nightMode == drawableNightMode && placeholderDrawable != null) {
            return placeholderDrawable;
        }
        drawableNightMode = nightMode;
        int resId = nightMode ? R.drawable.img_reader_placeholder_dark : R.drawable.img_reader_placeholder_light;

        placeholderDrawable = mContext.getResources().getDrawable(resId);
        return placeholderDrawable;
    }

    public com.bravadex.tmreader.reader.api.ReaderSettings getReaderConfig() {
        return readerConfig;
    }

    public ColorMatrixColorFilter getNightColorFilter() {
        boolean nightMode =  isNightMode();
        // Reused while night mode is unchanged and a filter exists, so a theme change in the same
        // mode keeps the old filter. A null result is rebuilt on the next call.
        if (nightMode == filterNightMode && nightColorFilter != null) {
            return  nightColorFilter;
        }
        filterNightMode = nightMode;

        ThemePalette themePalette = readerConfig.getReaderTheme();
        int backgroundColor = ContextCompat.getColor(mContext, themePalette.getProgressColor());
        int textColor = ContextCompat.getColor(mContext, themePalette.getSubTextColor());

        float backgroundLuminance = DisplayUtil.getLuminance(backgroundColor);
        float textLuminance = DisplayUtil.getLuminance(textColor);
        // A background luminance above 200 gives no filter. Otherwise the matrix scales R, G and B
        // by a factor and keeps alpha.
        if (backgroundLuminance > 200) {
            // 背景足够亮，不处理
            nightColorFilter = null;
        } else {
            // 文字比背景亮时，拉高背景亮度，以此确保图片可见
            int brightness = 60;
            // If text is brighter than the background, the background is raised by 60; if it is
            // still not above the text, it becomes text + 60. Background 40 with text 90 gives 100
            // and a factor of about 0.39. Background 40 with text 120 gives 180.
            if (textLuminance > backgroundLuminance) {
                backgroundLuminance = backgroundLuminance + brightness;
                if (textLuminance <= backgroundLuminance) {
                    backgroundLuminance = textLuminance + brightness;
                }
            }
            // Clamped so the factor never exceeds 1.
            if (backgroundLuminance > 255) {
                backgroundLuminance = 255;
            }
            float param = backgroundLuminance / 255;
            ColorMatrix matrix = new ColorMatrix();
            matrix.set(new float[]
                    {param, 0, 0, 0, 0, 0, param, 0, 0, 0, 0, 0, param, 0, 0, 0, 0, 0, 1, 0});
            nightColorFilter = new ColorMatrixColorFilter(matrix);
        }
        return nightColorFilter;
    }

    public void addThemeChangeListener(ThemeChangeListener listener){
        themeListeners.add(listener);
    }

    private void notifyThemeChanged(ThemePalette themePalette, boolean nightMode) {
        for (ThemeChangeListener listener : themeListeners) {
            listener.onThemeChanged(themePalette, nightMode);
        }
    }
}
