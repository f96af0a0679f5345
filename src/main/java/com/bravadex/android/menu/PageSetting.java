/*
 * Provides the reader's settings panel: brightness and font-size seek bars, a page-turn mode
 * picker, a theme selector, a typeface button and four setting items. The constructor inflates a
 * fixed layout and then seeds each control from ReaderApi, ReaderUtils and EyeProtect before
 * attaching the listeners. User changes are forwarded to a SettingViewListener supplied later
 * through setSettingViewListener. Panel navigation goes through a ReaderSettingService, and drags
 * and toggles are logged through ReaderStats. applyTheme restyles every control for a ThemeStyle
 * and a day/night flag, and the typeface label is refreshed when the panel becomes visible or
 * onResume is called.
 */
package com.bravadex.android.menu;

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

import com.bravadex.android.menu.typeface.TypefaceLoader;
import com.bravadex.android.menu.widget.HorizontalCheckableTexts;
import com.bravadex.android.menu.widget.PointedSeekBar;
import com.bravadex.android.menu.widget.SettingItemView;
import com.bravadex.android.menu.widget.ThemeSelectorView;
import com.bravadex.android.pm.EyeProtect;
import com.bravadex.android.theme.ThemeManager;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderApi;
import com.bravadex.tmreader.reader.business.setting.ReaderSettingService;
import com.bravadex.tmreader.reader.theme.ThemeStyle;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.util.ReaderUtils;
import com.bravadex.tmreader.ui.drawable.DrawableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageSetting extends RelativeLayout implements View.OnClickListener {

    /**
     * Upper bound of the brightness bar; progress in 0..255 is passed straight to
     * onBrightnessChanged with no scaling.
     */
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * The font bar spans levels 0..7, which is eight positions, and the level from getFontLevel is
     * used as progress without conversion.
     */
    private static final int MAX_LEVEL = 7;

    /**
     * Rebuilt from ThemeManager.themes in initThemeSelector and handed to the selector; its order
     * follows the entry-set iteration of that map.
     */
    private List<ThemeStyle> themeInfoList = new ArrayList<>();

    /**
     * Forwards only user drags, as raw progress; the fromUser check drops programmatic setProgress
     * calls. The value captured on touch start is paired with the value on release, so one gesture
     * logs one adjustment, e.g. from 120 to 200.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

        private int touchStartProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            if (viewListener != null) {
                viewListener.onBrightnessChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            touchStartProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ReaderStats.logAdjust("lightness_adjust",
                    String.valueOf(touchStartProgress), String.valueOf(seekBar.getProgress()));
        }
    };

    /**
     * Same pattern as the brightness listener, for the font bar: user changes go to
     * onFontSizeChanged, and touch down and touch up bracket a single font_size_adjust log entry.
     */
    private PointedSeekBar.OnPointedSeekBarChangeListener fontSizeListener =
            new PointedSeekBar.OnPointedSeekBarChangeListener() {
                private int touchStartProgress;

                @Override
                public void onProgressChanged(PointedSeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (!fromUser) {
                        return;
                    }
                    if (viewListener != null) {
                        viewListener.onFontSizeChanged(progress);
                    }
                }

                @Override
                public void onTouchDown(PointedSeekBar seekBar) {
                    this.touchStartProgress = seekBar.getProgress();
                }

                @Override
                public void onTouchUp(PointedSeekBar seekBar) {
                    ReaderStats.logAdjust("font_size_adjust",
                            String.valueOf(touchStartProgress), String.valueOf(seekBar.getProgress()));
                }
            };

    /**
     * Null until setSettingViewListener is called; each use is null-checked, and
     * updateTypefaceButton does nothing while it is null.
     */
    private SettingViewListener viewListener;
    /**
     * Null until setSettingService is called; while it is null, clicks on the typeface, auto-turn
     * and more-settings items skip the panel and menu calls.
     */
    private ReaderSettingService settingService;

    private Context mContext;

    private SeekBar brightnessSeekBar;
    private PointedSeekBar fontSeekBar;

    private TextView brightnessTitle;
    private TextView fontSizeTitle;
    private TextView bgTitle;
    private TextView pageTurnTitle;
    private TextView fontFamilyTitle;

    private HorizontalCheckableTexts pageTurnView;
    private ThemeSelectorView themeSelector;

    private TextView typefaceButton;
    private SettingItemView eyeProtectItem, autoTurnItem, volumeTurnItem, moreSettingItem;

    public PageSetting(Context context) {
        this(context, null);
    }

    /**
     * initView must run before initSettings, because initSettings uses the views that initView
     * looks up.
     */
    public PageSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
        initSettings(context);
    }

    public void setSettingViewListener(SettingViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout,
     * so the findViewById calls below find them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_page_setting, this, true);
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_brightness);
        fontSeekBar = (PointedSeekBar) findViewById(R.id.font_seek_bar);

        brightnessTitle = (TextView) findViewById(R.id.tv_brightness_title);
        fontSizeTitle = (TextView) findViewById(R.id.tv_fontsize_title);
        bgTitle = (TextView) findViewById(R.id.tv_bg_title);
        pageTurnTitle = (TextView) findViewById(R.id.tv_pageTurn_title);
        fontFamilyTitle = (TextView) findViewById(R.id.tv_font_family_title);

        pageTurnView = (HorizontalCheckableTexts) findViewById(R.id.page_turn_rv);
        themeSelector = (ThemeSelectorView) findViewById(R.id.theme_selector);

        typefaceButton = (TextView) findViewById(R.id.typeface_button);
        eyeProtectItem = (SettingItemView) findViewById(R.id.setting_eye_protect);
        autoTurnItem = (SettingItemView) findViewById(R.id.setting_auto_turn);
        volumeTurnItem = (SettingItemView) findViewById(R.id.setting_volume_for_turn);
        moreSettingItem = (SettingItemView) findViewById(R.id.setting_more_setting);
    }

    private void initSettings(Context context) {
        brightnessSeekBar.setMax(MAX_BRIGHTNESS);
        // The bar is seeded with the current brightness before its listener is attached, so
        // seeding fires no callback and writes no log.
        int curBgTranslate = ReaderUtils.getBrightness(context);
        brightnessSeekBar.setProgress(curBgTranslate);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);

        fontSeekBar.setMax(MAX_LEVEL);
        fontSeekBar.setProgress(ReaderApi.get(context).getFontLevel());
        fontSeekBar.setOnPointedSeekBarChangeListener(fontSizeListener);

        typefaceButton.setOnClickListener(this);
        eyeProtectItem.setOnClickListener(this);
        autoTurnItem.setOnClickListener(this);
        volumeTurnItem.setOnClickListener(this);
        // The volume item's selected state mirrors the stored volume-turn flag, and onClick keeps
        // the two in step.
        volumeTurnItem.setSelected(ReaderApi.get(context).isVolumeTurn());
        moreSettingItem.setOnClickListener(this);

        eyeProtectItem.setSelected(EyeProtect.isEyeProtectOn());

        initPageTurn();
        initThemeSelector();

        // Makes the panel consume taps itself, so touches on its empty areas are not handled by
        // views beneath it.
        setClickable(true);
    }

    /**
     * Each time the panel is shown, the typeface label is refreshed from the listener's current
     * typeface.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            updateTypefaceButton();
        }
    }

    void onResume() {
        updateTypefaceButton();
    }

    /**
     * Full name of the typeface last shown. updateTypefaceButton compares against it to skip
     * reloading the same font, and typeface clicks log it. It is null before the first successful
     * update.
     */
    private String typefaceName;

    /**
     * When the info has no name codes, the button shows the full name in the font loaded from the
     * info. Otherwise it loads a shared name-codes font and, if that loads, shows the coded name;
     * if not, it falls back to the full name. A failed load leaves the previous typeface on the
     * button.
     */
    private void updateTypefaceButton() {
        if (viewListener == null) {
            return;
        }
        TypefaceInfo typefaceInfo = viewListener.getTypefaceInfo();
        if (typefaceInfo == null || TextUtils.equals(typefaceInfo.getFullName(), typefaceName)) {
            return;
        }

        // The name is cached before loading, so a failed load is not retried until the listener
        // reports a different typeface.
        typefaceName = typefaceInfo.getFullName();
        Typeface typeface;
        if (TextUtils.isEmpty(typefaceInfo.getNameCodes())) {
            typefaceButton.setText(typefaceInfo.getFullName());
            typeface = TypefaceLoader.loadTypeface(typefaceInfo);
            if (typeface != null) {
                typefaceButton.setTypeface(typeface);
            }
        } else {
            typeface = TypefaceLoader.loadNameCodesTypeface();
            if (typeface != null) {
                typefaceButton.setTypeface(typeface);
                typefaceButton.setText(typefaceInfo.getFullNameCodes());
            } else {
                typefaceButton.setText(typefaceInfo.getFullName());
            }
        }

    }

    /**
     * Clearing first keeps a second call from duplicating the themes.
     */
    private void initThemeSelector() {
        themeInfoList.clear();
        for (Map.Entry entry : ThemeManager.themes.getAll().entrySet()) {
            themeInfoList.add((ThemeStyle) entry.getValue());
        }

        themeSelector.setThemeInfoList(themeInfoList);
        themeSelector.setOnThemeSelectedListener(new ThemeSelectorView.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(ThemeStyle themeStyle) {
                // The old type is read before any switch, so the log records the transition, e.g.
                // from 1 to 4.
                int oldType = ReaderApi.get(getContext()).getThemeStyle().getType();
                // switchNightMode is called only when the current mode disagrees with the chosen
                // theme, and applyTheme follows it; the stats entry is written even when no
                // listener is set.
                if (viewListener != null) {
                    boolean nightMode = ReaderApi.get(getContext()).isNightMode();
                    // Theme type 4 goes with night mode, every other theme with day mode
                    if (themeStyle.getType() == 4) {
                        if (!nightMode) {
                            viewListener.switchNightMode();
                        }
                    } else {
                        if (nightMode) {
                            viewListener.switchNightMode();
                        }
                    }
                    viewListener.applyTheme(themeStyle);
                }
                ReaderStats.logAdjust("theme", String.valueOf(oldType),
                        String.valueOf(themeStyle.getType()));
            }
        });
    }

    public void setSettingService(ReaderSettingService settingService) {
        this.settingService = settingService;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        int id = v.getId();
        if (id == R.id.typeface_button) {
            // Opens panel 3 through the setting service; the logged name is the cached
            // typefaceName, which stays null until updateTypefaceButton has shown a typeface.
            if (settingService != null) {
                settingService.openPanel(3);
            }
            ReaderStats.logValue("typeface", typefaceName);
        } else if (id == R.id.setting_eye_protect) {
            toggleEyeProtect();
        } else if (id == R.id.setting_auto_turn) {
            // The menu is hidden before the auto-turn callback runs.
            if (settingService != null) {
                settingService.hideMenu();
            }
            if (viewListener != null) {
                viewListener.onAutoTurnClick();
            }
        } else if (id == R.id.setting_more_setting) {
            // Returns early, before opening panel 4, when ClickUtils.isValidClick rejects the
            // click for this view.
            if (!ClickUtils.isValidClick(v)) {
                return;
            }
            if (settingService != null) {
                settingService.openPanel(4);
            }
        } else if (id == R.id.setting_volume_for_turn) {
            // Flips the stored flag and mirrors the new value in the item, e.g. false becomes true
            // and the item shows as selected; the new value is what gets logged.
            ReaderApi readerApi = ReaderApi.get(mContext);
            boolean isVolumeTurn = readerApi.isVolumeTurn();
            readerApi.setVolumeTurn(!isVolumeTurn);
            volumeTurnItem.setSelected(!isVolumeTurn);
            ReaderStats.logToggle("volume_turn", !isVolumeTurn);
        }
    }

    /**
     * Only enables or disables input on the font bar; no size value is changed.
     */
    public void setFontSizeChanged(boolean enable) {
        fontSeekBar.setEnabled(enable);
    }

    /**
     * Restyles the panel for a theme and a day/night flag. The background comes from the theme;
     * the seek bars, the five title colors, the typeface button and two item icons are chosen by
     * the night flag. The eye-protect and volume icons come from the theme itself.
     */
    public void applyTheme(ThemeStyle themeStyle, boolean nightMode) {

        setBackgroundResource(themeStyle.getBackgroundRes());

        Drawable thumb = ContextCompat.getDrawable(getContext(), nightMode ? R.drawable.reader_icon_progress_thumb_night : R.drawable.reader_icon_progress_thumb_day);
        Drawable progress = ContextCompat.getDrawable(getContext(), nightMode ? R.drawable.reader_seekbar_style_night : R.drawable.reader_seekbar_style_day);

        // Gives the thumb its intrinsic size as bounds before attaching it, so it draws at its
        // natural size.
        thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
        brightnessSeekBar.setThumb(thumb);
        // The old progress drawable's bounds are captured before it is replaced and then applied
        // to the new one, which would otherwise start with empty bounds and draw nothing until the
        // next layout.
        Rect mBounds = brightnessSeekBar.getProgressDrawable().getBounds();
        brightnessSeekBar.setProgressDrawable(progress);
        brightnessSeekBar.getProgressDrawable().setBounds(mBounds);

        themeSelector.setNightMode(nightMode);
        themeSelector.setSelectedThemeType(themeStyle.getType());

        fontSeekBar.setSelectedDrawable(ContextCompat.getDrawable(getContext(), nightMode ? R.drawable.reader_icon_progress_thumb_night : R.drawable.reader_icon_progress_thumb_day));
        fontSeekBar.setLineColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_font_seek_bg_night) : ContextCompat.getColor(mContext, R.color.common_yellow_n_day));
        brightnessTitle.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_textcolor_n_night) : ContextCompat.getColor(mContext, R.color.reader_textcolor_n_day));
        fontSizeTitle.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_textcolor_n_night) : ContextCompat.getColor(mContext, R.color.reader_textcolor_n_day));
        bgTitle.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_textcolor_n_night) : ContextCompat.getColor(mContext, R.color.reader_textcolor_n_day));
        pageTurnTitle.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_textcolor_n_night) : ContextCompat.getColor(mContext, R.color.reader_textcolor_n_day));
        fontFamilyTitle.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_textcolor_n_night) : ContextCompat.getColor(mContext, R.color.reader_textcolor_n_day));

        pageTurnView.setThemeInfo(themeStyle);

        typefaceButton.setTextColor(nightMode ? ContextCompat.getColorStateList(mContext, R.color.night_cl_bottom_func_text_color) : ContextCompat.getColorStateList(mContext, R.color.day_cl_bottom_func_text_color));
        Drawable drawable = DrawableHelper.getDrawable(nightMode ? R.drawable.reader_typeface_arrow_night : R.drawable.reader_typeface_arrow_day);
        typefaceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        eyeProtectItem.setContent(themeStyle.getEyeProtectIcon(), R.string.reader_bottom_setting_eye_protect, nightMode);
        autoTurnItem.setContent(nightMode ? R.drawable.reader_auto_turn_selector_night : R.drawable.reader_auto_turn_selector_day, R.string.reader_bottom_setting_auto_turn, nightMode);
        volumeTurnItem.setContent(themeStyle.getVolumeIcon(), R.string.reader_bottom_setting_volume_turn, nightMode);
        moreSettingItem.setContent(nightMode ? R.drawable.reader_more_selector_night : R.drawable.reader_more_selector_day, R.string.reader_bottom_setting_more, nightMode);
    }

    /**
     * Turning eye protection on goes through EyeProtect.checkPermission, which receives the
     * enable, save and select steps as a Runnable, so the item is marked selected only if that
     * Runnable runs. Turning it off applies at once. The requested state is logged in both cases,
     * even while enabling still waits on the permission check.
     */
    private void toggleEyeProtect() {
        boolean isEyeProtect = !EyeProtect.isEyeProtectOn();
        if (isEyeProtect) {
            Logger.debug("PageSetting", "点击护眼模式按钮");
            EyeProtect.checkPermission(mContext, new Runnable() {
                @Override
                public void run() {
                    EyeProtect.enableEyeProtect(mContext);
                    EyeProtect.saveEyeProtect(true);
                    eyeProtectItem.setSelected(true);
                }
            }, 0);
        } else {
            EyeProtect.disableEyeProtect(mContext);
            EyeProtect.saveEyeProtect(false);
            eyeProtectItem.setSelected(false);
        }
        ReaderStats.logToggle("eye_protect", isEyeProtect);
    }

    public void setNightMode(boolean nightMode) {
    }

    /**
     * Adds three fixed options in the order smooth, simulate and no effect. The stored page-turn
     * mode is passed as the selected index, and a tapped position is passed unchanged to
     * onPageTurnModeChanged.
     */
    private void initPageTurn() {
        List<HorizontalCheckableTexts.TextItem> items = new ArrayList<>();
        Resources res = mContext.getResources();

        items.add(new HorizontalCheckableTexts.TextItem(res.getString(R.string.reader_bottom_pageturn_smooth)));
        items.add(new HorizontalCheckableTexts.TextItem(res.getString(R.string.reader_bottom_pageturn_simulate)));
        items.add(new HorizontalCheckableTexts.TextItem(res.getString(R.string.reader_bottom_pageturn_noeffect)));

        int pageTurnMode = ReaderApi.get(mContext).getPageTurnMode();
        pageTurnView.setItems(items, pageTurnMode);
        pageTurnView.setOnItemClickListener(new HorizontalCheckableTexts.OnItemClickListener() {
            @Override
            public void onItemSelected(int position, HorizontalCheckableTexts.TextItem item) {
                if (viewListener != null)
                    viewListener.onPageTurnModeChanged(position);
            }
        });
    }
}
