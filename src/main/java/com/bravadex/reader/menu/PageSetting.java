/*
 * Builds the reading-settings panel: brightness and font-size sliders, a page-turn mode picker, a
 * theme selector, a typeface button and four setting items. The constructors inflate the layout
 * and bind views, then seed the controls from ReaderConfig, ReaderSettings and ProtectModeUtils.
 * User changes are forwarded to the MenuController given through setMenuPresenter, which must be
 * set before any listener fires or the panel is made visible. Each slider listener remembers its
 * value at touch start so it can log a before/after pair on release. applyTheme recolours the
 * panel and picks slider drawables from the palette's background-colour index.
 */
package com.bravadex.reader.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.protectmode.ProtectModeUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.reader.menu.widget.HorizontalCheckableTexts;
import com.bravadex.reader.menu.widget.PointedSeekBar;
import com.bravadex.reader.menu.widget.SettingItemView;
import com.bravadex.reader.menu.widget.ThemeSelectorView;
import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.ReaderConfig;
import com.bravadex.tmreader.reader.systembar.SystemUiHelper;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面设置
 */
public class PageSetting extends RelativeLayout implements View.OnClickListener {
    private SeekBar brightnessBar;
    private PointedSeekBar fontSeekBar;
    private TextView brightnessTitle;
    private TextView fontSizeTitle;
    private TextView backgroundTitle;
    private TextView pageTurnTitle;
    private TextView fontFamilyTitle;
    private HorizontalCheckableTexts pageTurnList;
    private ThemeSelectorView themeSelector;
    private TextView typefaceButton;
    private SettingItemView eyeProtectItem;
    private SettingItemView autoTurnItem;
    private SettingItemView volumeTurnItem;
    private SettingItemView moreSettingItem;
    /**
     * Used for resource lookups. It is also cast to Activity when a theme is chosen, so the panel
     * must be built with an Activity context.
     */
    private Context mContext;
    private MenuController menuPresenter;
    /**
     * Rebuilt by initThemes from the default theme provider's map. Its order is that map's
     * iteration order.
     */
    private List<ThemePalette> themeList = new ArrayList<>();
    /**
     * Full name of the typeface last rendered on the button. It is null until the first update.
     * updateTypeface uses it to skip redundant redraws, and typeface clicks log it.
     */
    private String typefaceName;

    public PageSetting(Context context) {
        this(context, null);
    }

    public PageSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView(context);
        initSettings(context);
    }

    /**
     * Must run after initView, because it configures the views found there.
     */
    private void initSettings(Context context) {
        // Brightness progress spans 0 to 255, and the stored brightness value is applied directly
        // as progress with no scaling.
        brightnessBar.setMax(255);
        int brightness = ReaderConfig.getBrightness(context);
        brightnessBar.setProgress(brightness);
        brightnessBar.setOnSeekBarChangeListener(brightnessListener);
        // Max 7 gives seven marks, 0 to 6, matched against getFontIndex().
        fontSeekBar.setMax(7);
        fontSeekBar.setProgress(ReaderSettings.getInstance(context).getFontIndex());
        fontSeekBar.setOnPointedSeekBarChangeListener(fontSizeListener);
        typefaceButton.setOnClickListener(this);
        eyeProtectItem.setOnClickListener(this);
        autoTurnItem.setOnClickListener(this);
        volumeTurnItem.setOnClickListener(this);
        volumeTurnItem.setSelected(ReaderSettings.getInstance(context).isVolumeKeyPageTurning());
        moreSettingItem.setOnClickListener(this);

        // The eye-protect and volume-key items start selected or not to mirror the stored flags.
        eyeProtectItem.setSelected(ProtectModeUtils.isProtectModeEnabled());
        eyeProtectItem.setImageAndText(R.drawable.menu_eye_protect,
                R.string.reader_bottom_setting_eye_protect);
        autoTurnItem.setImageAndText(R.drawable.menu_auto_turn, R.string
                .reader_bottom_setting_auto_turn);
        volumeTurnItem.setImageAndText(R.drawable.menu_volume_turn, R.string
                .reader_bottom_setting_volume_turn);
        moreSettingItem.setImageAndText(R.drawable.menu_more, R.string
                .reader_bottom_setting_more);

        initPageTurn();

        initThemes();

        // A clickable view consumes touch events, so taps on empty parts of the panel do not fall
        // through to views beneath it.
        setClickable(true);
    }

    protected void setMenuPresenter(MenuController menuPresenter) {
        this.menuPresenter = menuPresenter;
    }

    /**
     * Refreshes the typeface button each time the panel becomes visible. This calls menuPresenter,
     * so the controller must be set before the panel is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            updateTypeface();
        }
    }

    void refreshTypeface() {
        updateTypeface();
    }

    /**
     * Redraws only when the current typeface's full name differs from typefaceName; a null
     * TypefaceInfo leaves the button untouched. Without name codes, the button shows the full
     * name, rendered in that typeface if ReaderFontLoader can load it. With name codes, it shows
     * getFullNameCodes in the getSqrTypeface typeface. If getSqrTypeface returns null, it falls
     * back to the plain full name in the button's existing typeface. For example, switching from
     * typeface A to B with no codes sets typefaceName to B and the text to B's full name.
     */
    private void updateTypeface() {
        TypefaceInfo typefaceInfo = menuPresenter.getCurrentTypeface();
        if (typefaceInfo != null
            && !TextUtils.equals(typefaceInfo.getFullName(), typefaceName)) {
            typefaceName = typefaceInfo.getFullName();
            if (TextUtils.isEmpty(typefaceInfo.getNameCodes())) {
                typefaceButton.setText(typefaceInfo.getFullName());
                Typeface typeface = ReaderFontLoader.loadTypeface(typefaceInfo);
                if (typeface != null) {
                    typefaceButton.setTypeface(typeface);
                }
            } else {
                Typeface typeface = ReaderFontLoader.getSqrTypeface();
                if (typeface != null) {
                    typefaceButton.setTypeface(typeface);
                    typefaceButton.setText(typefaceInfo.getFullNameCodes());
                } else {
                    typefaceButton.setText(typefaceInfo.getFullName());
                }
            }
        }
    }

    /**
     * Selecting a theme forwards it to applyThemeDeferred with false. Unless cutout adaptation is
     * disabled, it then reapplies system UI for the theme on the activity's decor view. Finally it
     * logs the old background-colour value, read from settings, against the new one.
     */
    private void initThemes() {
        themeList.clear();
        for (Map.Entry<?, ThemePalette> entry : ThemeManager.DEFAULT_THEME_PROVIDER.getThemeMap().entrySet()) {
            themeList.add(entry.getValue());
        }
        themeSelector.setThemeInfoList(themeList);
        themeSelector.setOnThemeSelectedListener(new ThemeSelectorView.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(ThemePalette themeInfo) {
                menuPresenter.applyThemeDeferred(themeInfo, false);
                if (!CutoutScreenAdapter.isDisabled()) {
                    SystemUiHelper.applyUiForTheme(((Activity) mContext).getWindow().getDecorView(), true);
                }
                ReaderStats.logValueChange("theme",
                        String.valueOf(ReaderSettings.getInstance(getContext()).getReaderTheme().getBackgroundColor()),
                        String.valueOf(themeInfo.getBackgroundColor()));
            }
        });
    }

    /**
     * The list position is the page-turn mode: the smooth, simulate and no-effect strings sit at
     * 0, 1 and 2. getPageTurnMode picks the initially checked entry, and a tap passes the position
     * straight to setPageTurnMode.
     */
    private void initPageTurn() {
        List<HorizontalCheckableTexts.CheckableText> titleList = new ArrayList<>();
        Resources resources = mContext.getResources();
        titleList.add(new HorizontalCheckableTexts.CheckableText(resources.getString(R.string
                .reader_bottom_pageturn_smooth)));
        titleList.add(new HorizontalCheckableTexts.CheckableText(resources.getString(R.string
                .reader_bottom_pageturn_simulate)));
        titleList.add(new HorizontalCheckableTexts.CheckableText(resources.getString(R.string
                .reader_bottom_pageturn_noeffect)));
        pageTurnList.setTexts(titleList, ReaderSettings.getInstance(mContext)
                .getPageTurnMode());
        pageTurnList.setOnItemClickListener(new HorizontalCheckableTexts.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HorizontalCheckableTexts.CheckableText item) {
                menuPresenter.setPageTurnMode(position);
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_page_setting,
                this, true);
        brightnessBar = findViewById(R.id.sb_brightness);
        fontSeekBar = findViewById(R.id.font_seek_bar);
        brightnessTitle = findViewById(R.id.tv_brightness_title);
        fontSizeTitle = findViewById(R.id.tv_fontsize_title);
        backgroundTitle = findViewById(R.id.tv_bg_title);
        pageTurnTitle = findViewById(R.id.tv_pageTurn_title);
        fontFamilyTitle = findViewById(R.id.tv_font_family_title);
        pageTurnList = findViewById(R.id.page_turn_rv);
        themeSelector = findViewById(R.id.theme_selector);
        typefaceButton = findViewById(R.id.typeface_button);
        eyeProtectItem = findViewById(R.id.setting_eye_protect);
        autoTurnItem = findViewById(R.id.setting_auto_turn);
        volumeTurnItem = findViewById(R.id.setting_volume_for_turn);
        moreSettingItem = findViewById(R.id.setting_more_setting);
    }

    /**
     * Dispatches by view id. The more-settings and auto-turn items are gated by
     * ClickUtils.isValidClick; the typeface, eye-protect and volume items act on every click.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.typeface_button) {
            menuPresenter.showTypefaceSetting();
            ReaderStats.logTypeface("typeface", typefaceName);

        } else if (i == R.id.setting_eye_protect) {
            toggleEyeProtect();

        } else if (i == R.id.setting_more_setting) {
            if (ClickUtils.isValidClick(v)) {
                menuPresenter.openMoreSettings();
            }

        } else if (i == R.id.setting_volume_for_turn) {
            // Reads the stored flag, writes its inverse, and mirrors that inverse on the item and
            // in the log. For example, a stored true becomes false and the item is deselected.
            ReaderSettings settings = ReaderSettings.getInstance(mContext);
            boolean volumeKeyPageTurning = settings.isVolumeKeyPageTurning();
            settings.setVolumeKeyPageTurning(!volumeKeyPageTurning);
            volumeTurnItem.setSelected(!volumeKeyPageTurning);
            ReaderStats.logBoolEvent("volume_turn", !volumeKeyPageTurning);

        } else if (i == R.id.setting_auto_turn) {
            if (ClickUtils.isValidClick(v)) {
                menuPresenter.startAutoTurn();
            }
        }
    }

    /**
     * Only enables or disables the font slider; its listener stays attached.
     */
    public void setFontSizeChanged(boolean enable) {
        // font-size change
        fontSeekBar.setEnabled(enable);
    }

    /**
     * The thumb and progress drawables come from the palette's getBackgroundColor, mapped through
     * thumbDrawableRes and progressStyleRes.
     */
    public void applyTheme(ThemePalette themePalette, boolean isNightMode) {
        setBackgroundResource(themePalette.getTintColor());

        // brightness
        Drawable dr = ContextCompat.getDrawable(getContext(), thumbDrawableRes(themePalette.getBackgroundColor()));
        brightnessBar.setThumb(dr);

        dr = ContextCompat.getDrawable(getContext(), progressStyleRes(themePalette.getBackgroundColor()));
        // The old progress drawable's bounds are copied onto the replacement, so the new drawable
        // keeps the size the old one was drawn at without waiting for another layout pass.
        Rect bounds = brightnessBar.getProgressDrawable().getBounds();
        brightnessBar.setProgressDrawable(dr);
        brightnessBar.getProgressDrawable().setBounds(bounds);
        // theme
        themeSelector.setNightMode(isNightMode);
        themeSelector.setSelectedThemeType(themePalette.getBackgroundColor());

        // font-size
        fontSeekBar.setSelectedDrawable(ContextCompat.getDrawable(getContext(), thumbDrawableRes
                (themePalette.getBackgroundColor())));

        fontSeekBar.setLineColor(ContextCompat.getColor(mContext, themePalette.getButtonColor()));

        brightnessTitle.setTextColor(ContextCompat.getColor(mContext, themePalette.getSubTextColor()));
        fontSizeTitle.setTextColor(ContextCompat.getColor(mContext, themePalette.getSubTextColor()));
        backgroundTitle.setTextColor(ContextCompat.getColor(mContext, themePalette.getSubTextColor()));
        pageTurnTitle.setTextColor(ContextCompat.getColor(mContext, themePalette.getSubTextColor()));
        fontFamilyTitle.setTextColor(ContextCompat.getColor(mContext, themePalette.getSubTextColor()));

        pageTurnList.setThemeInfo(themePalette);

        // page-bottom-setting
        typefaceButton.setTextColor(ContextCompat.getColorStateList(mContext, themePalette.getDividerColor()));
        TintUtils.setCompoundDrawablesTintRes(typefaceButton, themePalette.getDividerColor());
        eyeProtectItem.setIconAndTextColor(themePalette.getDividerColor(),
                themePalette.getIconColor());
        autoTurnItem.setIconAndTextColor(themePalette.getDividerColor(),
                themePalette.getIconColor());
        volumeTurnItem.setIconAndTextColor(themePalette.getDividerColor(),
                themePalette.getIconColor());
        moreSettingItem.setIconAndTextColor(themePalette.getDividerColor(),
                themePalette.getIconColor());
    }

    /**
     * Maps a style index to a thumb drawable: 0 and 4 both give the night thumb, 1 white, 2
     * yellow, 3 blue. Any other value falls back to white.
     */
    private int thumbDrawableRes(final int styleType) {
        switch (styleType) {
            case 0:
                return R.drawable.reader_icon_progress_thumb_night;
            case 1:
                return R.drawable.reader_icon_progress_thumb_white;
            case 2:
                return R.drawable.reader_icon_progress_thumb_yellow;
            case 3:
                return R.drawable.reader_icon_progress_thumb_blue;
            case 4:
                return R.drawable.reader_icon_progress_thumb_night;
            default:
                return R.drawable.reader_icon_progress_thumb_white;
        }
    }

    /**
     * Uses the same indices as thumbDrawableRes, but 0 and 4 differ here: dark for 0 and black for
     * 4. Unknown values give white.
     */
    private int progressStyleRes(final int styleType) {
        switch (styleType) {
            case 0:
                return R.drawable.reader_seekbar_style_dark;
            case 1:
                return R.drawable.reader_seekbar_style_white;
            case 2:
                return R.drawable.reader_seekbar_style_yellow;
            case 3:
                return R.drawable.reader_seekbar_style_blue;
            case 4:
                return R.drawable.reader_seekbar_style_black;
            default:
                return R.drawable.reader_seekbar_style_white;
        }
    }

    /**
     * Only user drags reach setBrightness, so the programmatic setProgress in initSettings does
     * not re-apply brightness. startProgress holds the value at touch start for the before/after
     * log on release.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

        private int startProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress,
                                      boolean fromUser) {
            if (fromUser) {
                menuPresenter.setBrightness(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ReaderStats.logValueChange("lightness_adjust",
                    String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
        }
    };

    /**
     * Turning on goes through clickProtectMode with a runnable that opens the mode, stores the
     * flag and selects the item, so the item changes only if that runnable runs. Turning off is
     * applied immediately. In both branches the event logs the requested new state.
     */
    private void toggleEyeProtect() {
        final boolean enable = !ProtectModeUtils.isProtectModeEnabled();
        if (enable) {
            LogUtils.debug("PageSetting", "点击护眼模式按钮");
            ProtectModeUtils.clickProtectMode(mContext, new Runnable() {
                @Override
                public void run() {
                    ProtectModeUtils.openProtectMode(mContext);
                    ProtectModeUtils.setProtectModeEnabled(true);
                    eyeProtectItem.setSelected(true);
                }
            }, 0);
        } else {
            ProtectModeUtils.closeProtectMode(mContext);
            ProtectModeUtils.setProtectModeEnabled(false);
            eyeProtectItem.setSelected(false);
        }
        ReaderStats.logBoolEvent("eye_protect", enable);
    }

    /**
     * Mirrors brightnessListener: user moves call setFontSize with the mark index, and the
     * touch-start value is logged against the release value.
     */
    private PointedSeekBar.OnPointedSeekBarChangeListener fontSizeListener = new PointedSeekBar
            .OnPointedSeekBarChangeListener() {

        private int startProgress;

        @Override
        public void onProgressChanged(PointedSeekBar seekBar,
                                      int progress,
                                      boolean fromUser) {
            if (fromUser) {
                menuPresenter.setFontSize(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(PointedSeekBar seekBar) {
            startProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(PointedSeekBar seekBar) {
            ReaderStats.logValueChange("font_size_adjust",
                    String.valueOf(startProgress), String.valueOf(seekBar.getProgress()));
        }
    };
}
