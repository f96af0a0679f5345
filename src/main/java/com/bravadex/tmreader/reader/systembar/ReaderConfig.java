/*
 * Persists reader preferences as separate keys in the private SharedPreferences file
 * config_reader, with one static getter and setter per setting. Getters usually return the same
 * hard-coded default for a missing key and for a null context, and setters return silently on a
 * null context and write with commit. getTheme maps a stored background colour back to a
 * ThemePalette through the static themeProvider, which setThemeProvider must supply beforehand.
 * The auto-turn methods do not check for a null context.
 */
package com.bravadex.tmreader.reader.systembar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravadex.tmreader.reader.PageTurningMode;
import com.bravadex.tmreader.reader.core.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.reader.theme.ThemeProvider;

/**
 * 阅读器配置信息
 *
 */
public class ReaderConfig {

    /**
     * Shared by all callers because it is static; getTheme dereferences it on every path, so it
     * throws NullPointerException until setThemeProvider has assigned a provider.
     */
    private static ThemeProvider themeProvider;

    /**
     * 获取文字尺寸索引
     */
    public static int getFontSize(Context appContext) {
        // A null context and a missing key both give index 3, so callers see the same default
        // before anything is saved.
        if (appContext == null) {
            return 3;
        }

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getInt("font_size_index", 3);
    }

    /**
     * 保存文字尺寸索引
     */
    public static void setFontSize(Context appContext, int value) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("font_size_index", value);
        // commit writes to disk synchronously on the calling thread, and its boolean result is not
        // checked here or in the other setters.
        editor.commit();
    }

    /**
     * 获取标题尺寸
     */
    public static int getTitleFontSize(Context appContext) {
        if (appContext == null) {
            // The null context is passed on to getDimensionPixels, which returns 0, so this branch
            // yields 0 rather than the dimen value.
            return DisplayUtil.getDimensionPixels(appContext,
                    R.dimen.title_default_text_size);
        }

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        // A stored pixel value takes priority; otherwise title_default_text_size is resolved to
        // pixels on every call.
        return sp.getInt("title_font_size", DisplayUtil.getDimensionPixels(appContext,
                R.dimen.title_default_text_size));
    }

    /**
     * 保存行间距
     */
    public static void setSpaceStyle(Context appContext, int value) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("space_style", value);
        editor.commit();
    }

    /**
     * 获取行间距
     */
    public static int getSpaceStyle(Context appContext) {
        if (appContext == null) {
            // Line spacing style defaults to 2 for both a null context and a missing key.
            return 2;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getInt("space_style", 2);
    }

    /**
     * 保存夜间模式
     */
    public static void setNightMode(Context appContext, boolean value) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("night_mode", value);
        editor.commit();
    }

    /**
     * 获取夜间模式
     */
    public static boolean isNightMode(Context appContext) {
        if (appContext == null) {
            return false;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        // Night mode defaults to off.
        return sp.getBoolean("night_mode", false);
    }

    /**
     * 保存音量键翻页
     */
    public static void setVolumeKeyPageTurning(Context appContext, boolean value) {
        if (appContext == null) {
            return;
        }

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("volume_key_page_turning", value);
        editor.commit();
    }

    /**
     * 获取音量键翻页
     */
    public static boolean isVolumeKeyPageTurning(Context appContext) {
        if (appContext == null) {
            // Volume-key page turning defaults to on, unlike night mode, both-side turning and
            // open-last-read, which default to off.
            return true;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getBoolean("volume_key_page_turning", true);
    }

    /**
     * 保存翻页模式
     */
    public static void setPageTurnMode(Context appContext, int value) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pageturn_mode", value);
        editor.commit();
    }

    /**
     * 获取翻页模式
     */
    public static int getPageTurnMode(Context appContext) {
        if (appContext == null) {
            return PageTurningMode.SMOOTH.ordinal();
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        // The PageTurningMode ordinal is what gets stored, so reordering that enum's constants
        // changes the meaning of values already saved; SMOOTH's ordinal is the default.
        return sp.getInt("pageturn_mode", PageTurningMode.SMOOTH.ordinal());
    }

    /**
     * 保存主题
     */
    public static void setTheme(Context appContext, ThemePalette style, boolean isNightMode) {
        if (appContext == null || style == null) {
            return;
        }

        // Only the palette's background colour is persisted, in the theme_night or theme_day slot,
        // and getTheme later uses it as the key into the provider's theme map.
        int color = style.getBackgroundColor();

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(isNightMode ? "theme_night" : "theme_day", color);
        editor.commit();
    }

    /**
     * 获取主题
     */
    public static ThemePalette getTheme(Context appContext, boolean isNightMode) {
        if (appContext == null) {
            // A null context skips preferences and returns the provider's night or day theme
            // directly.
            if (isNightMode) {
                return themeProvider.getNightTheme();
            } else {
                return themeProvider.getDayTheme();
            }
        } else {
            SharedPreferences sp = appContext.getSharedPreferences("config_reader", Activity.MODE_PRIVATE);
            // The missing-key defaults are 0 for night and 1 for day. A stored 0 always returns
            // the night theme, even when the day slot is being read.
            int style = sp.getInt(isNightMode ? "theme_night" : "theme_day",
                    isNightMode ? 0 : 1);
            if (style == 0) {
                return themeProvider.getNightTheme();
            } else {
                // Any other value is looked up as a background colour in getThemeMap; an unmatched
                // value falls back to the night or day theme chosen by isNightMode.
                ThemePalette theme = themeProvider.getThemeMap().get(style);
                if (theme == null) {
                    if (isNightMode) {
                        theme = themeProvider.getNightTheme();
                    } else {
                        theme = themeProvider.getDayTheme();
                    }
                }
                return theme;
            }
        }


    }

    /**
     * 保存屏幕亮度
     */
    public static void setBrightness(Context appContext, int brightness) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("brightness", brightness);
        editor.commit();
    }

    /**
     * 获取屏幕亮度
     */
    public static int getBrightness(Context appContext) {
        if (appContext == null) {
            // A null context returns -1. A missing key falls back to the current system
            // brightness, which is itself 255 when it cannot be read.
            return -1;
        }

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getInt("brightness", DisplayUtil.getScreenBrightness(appContext));
    }

    /**
     * 保存字体
     */
    public static void setFontName(Context appContext, String fontName) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("font_name", fontName);
        editor.commit();
    }

    /**
     * 获取字体
     */
    public static String getFontName(Context appContext) {
        if (appContext == null) {
            // The default name matches the fzlth.ttf file that DisplayUtil.prepareFontFile copies
            // into place.
            return "fzlth.ttf";
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getString("font_name", "fzlth.ttf");
    }

    /**
     * 保存屏幕停留时间
     */
    public static void setScreenTime(Context appContext, int time) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("screen_time", time);
        editor.commit();
    }

    /**
     * 获取屏幕停留时间
     */
    public static int getScreenTime(Context appContext) {
        if (appContext == null) {
            // Screen time defaults to -2 for both a null context and a missing key.
            return -2;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getInt("screen_time", -2);
    }


    /**
     * 保存是否跟随系统亮度
     */
    public static void setSystemBrightness(Context appContext, boolean isBrightness) {
        if (appContext == null) {
            return;
        }

        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("system_brightness", isBrightness);
        editor.commit();
    }

    /**
     * 获取是否跟随系统亮度
     */
    public static boolean isSystemBrightness(Context appContext) {
        if (appContext == null) {
            // A null context returns false, whereas a missing key returns true, so following the
            // system brightness is on by default only when a context is supplied.
            return false;
        }

        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getBoolean("system_brightness", true);
    }

    /**
     * 获取第一次打开阅读时的引导
     */
    public static int getFirstGuide(Context appContext) {
        if (appContext == null) {
            // The guide and tip getters return -1 when no status has been stored; the meaning of
            // other status values is left to callers.
            return -1;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("first_guide", -1);
    }

    /**
     * 设置第一次打开阅读时的引导
     */
    public static void setFirstGuide(Context appContext, int status) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("first_guide", status);
        editor.commit();
    }

    /**
     * 获取标注和书签的引导
     */
    public static int getLabelGuide(Context appContext) {
        if (appContext == null) {
            // Same -1 default as getFirstGuide, under the label_guide key.
            return -1;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("label_guide", -1);
    }

    /**
     * 设置标注和书签的引导
     */
    public static void setLabelGuide(Context appContext, int status) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("label_guide", status);
        editor.commit();
    }

    /**
     * 获取短按的引导
     */
    public static int getNoteGuide(Context appContext) {
        if (appContext == null) {
            // Same -1 default as getFirstGuide, under the note_guide key.
            return -1;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("note_guide", -1);
    }

    /**
     * 设置短按的引导
     */
    public static void setNoteGuide(Context appContext, int status) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("note_guide", status);
        editor.commit();
    }

    /**
     * 获取购买按钮的引导
     */
    public static int getBuyGuide(Context appContext) {
        if (appContext == null) {
            // Same -1 default as getFirstGuide, under the buy_guide key.
            return -1;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("buy_guide", -1);
    }

    /**
     * 设置购买按钮的引导
     */
    public static void setBuyGuide(Context appContext, int status) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("buy_guide", status);
        editor.commit();
    }

    /**
     * 获取加入书架的引导
     */
    public static int getAddShelfGuide(Context appContext) {
        if (appContext == null) {
            // Same -1 default as getFirstGuide, under the add_shelf_guide key.
            return -1;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("add_shelf_guide", -1);
    }

    /**
     * 设置加入书架的引导
     */
    public static void setAddShelfGuide(Context appContext, int status) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("add_shelf_guide", status);
        editor.commit();
    }

    /**
     * 获取阅读进度范围
     */
    public static int getReadProgressScope(Context appContext) {
        if (appContext == null) {
            // Read progress scope defaults to 1 for both a null context and a missing key.
            return 1;
        }

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getInt("read_progress_scope", 1);
    }

    /**
     * 设置阅读进度范围
     */
    public static void setReadProgressScope(Context appContext, int value) {
        if (appContext == null) {
            return;
        }

        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("read_progress_scope", value);
        editor.commit();
    }

    /**
     * 设置点击屏幕两边翻页
     */
    public static void setTurnPageBothSide(Context appContext, boolean isNightMode) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The isNightMode parameter holds the both-side turning choice; it is written only to
        // turn_page_both_side and never changes the night_mode key.
        editor.putBoolean("turn_page_both_side", isNightMode);
        editor.commit();
    }

    /**
     * 获取点击屏幕两边翻页设置
     */
    public static boolean isTurnPageBothSide(Context appContext) {
        if (appContext == null) {
            return false;
        }
        SharedPreferences sp = appContext.getSharedPreferences("config_reader",
                Activity.MODE_PRIVATE);
        return sp.getBoolean("turn_page_both_side", false);
    }

    /**
     * 设置打开上次打开的文件
     */
    public static void setOpenLastRead(Context appContext, boolean lastRead) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("open_last_read", lastRead);
        editor.commit();
    }

    /**
     * 获取是否打开上次打开的文件
     */
    public static boolean isOpenLastRead(Context appContext) {
        if (appContext == null) {
            // Opening the last-read file defaults to off.
            return false;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getBoolean("open_last_read", false);
    }

    public static void setThemeProvider(ThemeProvider provider) {
        // Replaces any earlier provider for every caller, and it must run before the first
        // getTheme call.
        themeProvider = provider;
    }

    /**
     * 获取自动翻页档位
     *
     * @param context
     * @return
     */
    public static int getAutoTurnGear(Context context) {
        // No null check here, so a null context throws NullPointerException; the gear defaults to
        // 5.
        SharedPreferences sp = context.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("auto_turn_gear", 5);
    }

    /**
     * 设置自动翻页档位
     *
     * @param context
     * @param gear
     */
    public static void setAutoTurnGear(Context context, int gear) {
        // Like the getter, this dereferences the context without a null check.
        SharedPreferences sp = context.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("auto_turn_gear", gear);
        editor.commit();
    }

    /**
     * 获取自动翻页方式
     *
     * @param context
     * @return
     */
    public static int getAutoTurnStyle(Context context) {
        // The style defaults to 4, and this method has the same lack of a null check as the gear
        // methods.
        SharedPreferences sp = context.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("auto_turn_style", 4);
    }

    /**
     * 设置自动翻页方式
     *
     * @param context
     * @param style
     */
    public static void setAutoTurnStyle(Context context, int style) {
        SharedPreferences sp = context.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("auto_turn_style", style);
        editor.commit();
    }

    public static boolean isAvailable(Context context) {
        // The context is ignored and the result is always true.
        return true;

    }

    /**
     * 获取是否展示原著tip
     *
     * @param appContext
     * @return
     */
    public static int getOriginBookTip(Context appContext) {
        if (appContext == null) {
            // Same -1 default as the guide getters, under the origin_book_tip key.
            return -1;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        return sp.getInt("origin_book_tip", -1);
    }

    /**
     * 设置是否展示原著tip
     *
     * @param appContext
     */
    public static void setOriginBookTip(Context appContext, int status) {
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(
                "config_reader", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Written with commit like every other setter, so the write completes before this method
        // returns.
        editor.putInt("origin_book_tip", status);
        editor.commit();
    }


}
