/*
 * Reader settings panel that inflates its layout and wires its controls: a brightness SeekBar, a
 * discrete PointedSeekBar for font size, a page-turn mode row, a theme selector and toggle items
 * for eye protection, auto page turn, volume-key turning and more settings. User changes to
 * brightness, font size, page turn, theme and auto turn go to the SettingListener, and requests to
 * open other panels go to the ReaderMenuView. Volume-key turning is written straight to
 * ReaderSettings, and eye protection goes through EyeProtectManager. applyTheme restyles every
 * control for a ReaderTheme and day or night mode. Most adjustments are also logged through
 * AppLogger with their before and after values.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.pm.EyeProtectManager;
import com.bravadex.android.utils.Logger;
import com.melnetro.android.core.stats.AppLogger;
import com.melnetro.android.reader.ThemeRegistry;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.typeface.TypefaceLoader;
import com.melnetro.android.reader.model.ReaderTheme;
import com.melnetro.android.reader.model.TypefaceInfo;
import com.melnetro.android.reader.util.BrightnessUtils;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.drawable.DrawableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageSetting extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    /**
     * Receives the panel's changes. While it is null, those changes are only logged and not
     * forwarded.
     */
    private SettingListener mSettingViewListener;

    private SeekBar mLightness;
    private PointedSeekBar mFontSizeSeekBar;

    private TextView mFontTypeItem;
    private SettingItemView mAutoPageTurnItem;
    private SettingItemView mEyeProtectItem;
    private SettingItemView mVolumeTurnItem;
    private SettingItemView mMoreSetting;

    private ThemeSelectorView themeSelectorView;
    private HorizontalCheckableTexts mSwitchModeView;
    private TextView lightnessTitleTextView, fontSizeTitleTextView, bgTitleTextView,
            pageTurnTitleTextView, typefaceTitleTextView;

    /**
     * Full name of the typeface last shown on the typeface button. applyTypeface uses it to skip
     * repeated work, and onClick logs it. It stays null until a typeface has been applied.
     */
    private String mTypefaceName;
    /**
     * Reused list, cleared and refilled on each setupThemeSelector call.
     */
    private List<ReaderTheme> themeList = new ArrayList<ReaderTheme>();

    /**
     * Opens other panels and receives the auto-turn selection. Set through setSettingService.
     */
    private ReaderMenuView mSettingService;

    /**
     * Only touch-driven changes are forwarded, so the programmatic setProgress during setup does
     * not report a brightness change.
     */
    private SeekBar.OnSeekBarChangeListener lightnessChangeListener
            = new SeekBar.OnSeekBarChangeListener() {

        // Progress when the drag began, kept so that onStopTrackingTouch can log the old and new
        // values as a pair.
        private int mStartValue;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mSettingViewListener != null) {
                mSettingViewListener.onLightnessChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mStartValue = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AppLogger.logValueChange("lightness_adjust",
                    String.valueOf(mStartValue), String.valueOf(seekBar.getProgress()));
        }
    };

    /**
     * Same pattern as the brightness listener. PointedSeekBar reports setProgress calls with
     * fromUser false, so only touches reach onFontSizeChanged.
     */
    private PointedSeekBar.ChangeListener fontSizeChangeListener = new PointedSeekBar.ChangeListener() {

        private int mStartValue;

        @Override
        public void onProgressChanged(PointedSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mSettingViewListener != null) {
                mSettingViewListener.onFontSizeChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(PointedSeekBar seekBar) {
            mStartValue = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(PointedSeekBar seekBar) {
            AppLogger.logValueChange("font_size_adjust",
                    String.valueOf(mStartValue), String.valueOf(seekBar.getProgress()));
        }
    };

    public PageSetting(Context context) {
        this(context, null);
    }

    /**
     * initView must run before setViewListener, because the latter uses the views that initView
     * finds.
     */
    public PageSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView(context);
        setViewListener(context);
    }

    private void setViewListener(Context context) {

        // Brightness progress spans 0 to 255.
        mLightness.setMax(255);

        int lightnessValue = BrightnessUtils.getBrightness(context);
        // The progress is set before the listener is attached, so the initial value produces no
        // callback.
        mLightness.setProgress(lightnessValue);
        mLightness.setOnSeekBarChangeListener(lightnessChangeListener);

        // In PointedSeekBar max is the number of ticks, so 7 gives font size levels 0 to 6.
        mFontSizeSeekBar.setMax(7);
        mFontSizeSeekBar.setProgress(ReaderSettings.getInstance(context).getFontSizeLevel());
        mFontSizeSeekBar.setOnPointedSeekBarChangeListener(fontSizeChangeListener);

        mFontTypeItem.setOnClickListener(this);
        mEyeProtectItem.setOnClickListener(this);
        mAutoPageTurnItem.setOnClickListener(this);
        mVolumeTurnItem.setOnClickListener(this);
        // The volume and eye-protect items start in the selected state when their settings are
        // already on.
        mVolumeTurnItem.setSelected(ReaderSettings.getInstance(context).isVolumeKeyTurnEnabled());
        mMoreSetting.setOnClickListener(this);

        mEyeProtectItem.setSelected(EyeProtectManager.isEyeProtectOn());

        setupPageTurn();
        setupThemeSelector();

        // As a clickable view the panel consumes taps on its empty areas, so they do not reach the
        // views behind it.
        setClickable(true);
    }

    @Override
    public void setVisibility(int visibility) {
        // The typeface label is refreshed each time the panel becomes visible, since the current
        // typeface may have changed while it was hidden.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            applyTypeface();
        }
    }

    /**
     * Asks the listener for the current typeface and updates the button only when the full name
     * differs from mTypefaceName. Without name codes the button shows the full name in that
     * typeface, when it loads. With name codes it uses the shared name-codes typeface and the code
     * text, or falls back to the plain full name if that typeface is unavailable.
     */
    private void applyTypeface() {
        if(mSettingViewListener!=null) {
            TypefaceInfo typefaceInfo = mSettingViewListener.getCurrentTypeface();
            if (typefaceInfo == null || TextUtils.equals(typefaceInfo.getFullName(), mTypefaceName)) {
                return;
            }

            // The name is recorded before loading, so a typeface that fails to load is not retried
            // until the name changes.
            mTypefaceName = typefaceInfo.getFullName();
            if (TextUtils.isEmpty(typefaceInfo.getNameCodes())) {
                mFontTypeItem.setText(typefaceInfo.getFullName());
                Typeface typeface = TypefaceLoader.loadTypeface(typefaceInfo);
                if (typeface != null) {
                    mFontTypeItem.setTypeface(typeface);
                }
            } else {
                Typeface knownFont = TypefaceLoader.getNameCodesTypeface();
                if (knownFont != null) {
                    mFontTypeItem.setTypeface(knownFont);
                    mFontTypeItem.setText(typefaceInfo.getFullNameCodes());
                } else {
                    mFontTypeItem.setText(typefaceInfo.getFullName());
                }
            }
        }
    }

    /**
     * Currently an empty method body.
     */
    public void setPanelVisible(boolean isVisible) {
    }

    private void setupThemeSelector() {
        themeList.clear();
        // The selector receives the themes in the iteration order of ThemeRegistry.themeMap.
        Set<Map.Entry<String, ReaderTheme>> entries = ThemeRegistry.themeMap.entrySet();
        for (Map.Entry<String, ReaderTheme> entry : entries) {
            themeList.add(entry.getValue());
        }
        themeSelectorView.setThemeInfoList(themeList);
        themeSelectorView.setOnThemeSelectedListener(new ThemeSelectorView.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(ReaderTheme themeInfo) {
                // The previous theme type is read before any change, for the log entry below.
                int oldStyle = ReaderSettings.getInstance(getContext()).getTheme().getType();
                if (mSettingViewListener != null) {
                    // Night mode is toggled only when it does not match the chosen theme, so type
                    // 4 turns it on and any other type turns it off. onThemeChanged is called
                    // after that adjustment.
                    boolean isNigthMode = ReaderSettings.getInstance(getContext()).isNightMode();
                    // 主题类型 4 需要处于夜间模式
                    if (themeInfo.getType() == 4) {
                        if (!isNigthMode) {
                            mSettingViewListener.toggleNightMode();
                        }
                    } else if (isNigthMode) {
                        mSettingViewListener.toggleNightMode();
                    }
                    mSettingViewListener.onThemeChanged(themeInfo);
                }
                // Logged even when no listener is set.
                AppLogger.logValueChange("theme",
                        String.valueOf(oldStyle), String.valueOf(themeInfo.getType()));
            }
        });
    }

    /**
     * The list position of each option is passed as the page-turn mode, and the stored mode is
     * used as the selected index. The order smooth, simulate, no effect therefore has to match the
     * mode numbering, 0 to 2.
     */
    private void setupPageTurn() {
        List<HorizontalCheckableTexts.CheckableItem> items = new ArrayList<>();

        Resources r = mContext.getResources();

        items.add(new HorizontalCheckableTexts.CheckableItem(r.getString(R.string.reader_bottom_pageturn_smooth)));
        items.add(new HorizontalCheckableTexts.CheckableItem(r.getString(R.string.reader_bottom_pageturn_simulate)));
        items.add(new HorizontalCheckableTexts.CheckableItem(r.getString(R.string.reader_bottom_pageturn_noeffect)));
        mSwitchModeView.setItems(items, ReaderSettings.getInstance(mContext).getPageTurnMode());

        mSwitchModeView.setOnItemClickListener(new HorizontalCheckableTexts.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HorizontalCheckableTexts.CheckableItem item) {
                if (mSettingViewListener != null) {
                    mSettingViewListener.onPageTurnModeChanged(position);
                }
            }
        });
    }

    public void setSettingViewListener(SettingListener listener) {
        mSettingViewListener = listener;
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this panel. Each
     * cast requires the view with that id in the layout to be of the cast type.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_page_setting, this, true);

        mLightness = (SeekBar) findViewById(R.id.sb_brightness);
        mFontSizeSeekBar = (PointedSeekBar) findViewById(R.id.font_seek_bar);
        lightnessTitleTextView = (TextView) findViewById(R.id.tv_brightness_title);
        fontSizeTitleTextView = (TextView) findViewById(R.id.tv_fontsize_title);
        bgTitleTextView = (TextView) findViewById(R.id.tv_bg_title);
        pageTurnTitleTextView = (TextView) findViewById(R.id.tv_pageTurn_title);
        typefaceTitleTextView = (TextView) findViewById(R.id.tv_font_family_title);
        mSwitchModeView = (HorizontalCheckableTexts) findViewById(R.id.page_turn_rv);
        themeSelectorView = (ThemeSelectorView) findViewById(R.id.theme_selector);

        mFontTypeItem = (TextView) findViewById(R.id.typeface_button);
        mEyeProtectItem = (SettingItemView) findViewById(R.id.setting_eye_protect);
        mAutoPageTurnItem = (SettingItemView) findViewById(R.id.setting_auto_turn);
        mVolumeTurnItem = (SettingItemView) findViewById(R.id.setting_volume_for_turn);
        mMoreSetting = (SettingItemView) findViewById(R.id.setting_more_setting);
    }

    public void setSettingService(ReaderMenuView settingService) {
        mSettingService = settingService;
    }

    /**
     * Dispatches on the clicked view's id. Volume-key turning is handled here directly, eye
     * protection goes to toggleEyeProtect, and the other items are delegated.
     */
    @Override
    public void onClick(View view) {
        boolean useVolumeTurn;
        int id = view.getId();
        if (id == R.id.typeface_button) {
            if (mSettingService != null) {
                mSettingService.showPanel(3);
            }

            // Logs the currently shown typeface name, which is null if no typeface has been
            // applied yet.
            AppLogger.logValue("typeface", mTypefaceName);

        } else if (id == R.id.setting_eye_protect) {
            toggleEyeProtect();

        } else if (id == R.id.setting_auto_turn) {
            // Auto turn notifies both the menu and the listener, each only if it is set.
            if (mSettingService != null) {
                mSettingService.onAutoTurnSelected();
            }
            if (mSettingViewListener != null) {
                mSettingViewListener.onAutoTurnClick();
            }

        } else if (id == R.id.setting_more_setting) {
            if (mSettingService != null) {
                mSettingService.showPanel(4);
            }

        } else if (id == R.id.setting_volume_for_turn) {
            // Reads the stored flag, writes its inverse, then mirrors that inverse in the item's
            // selected state and the log.
            ReaderSettings rs = ReaderSettings.getInstance(mContext);
            useVolumeTurn = rs.isVolumeKeyTurnEnabled();
            rs.setVolumeKeyTurnEnabled(!useVolumeTurn);
            mVolumeTurnItem.setSelected(!useVolumeTurn);

            AppLogger.logSwitch("volume_turn", !useVolumeTurn);
        }
    }

    /**
     * When disabled, PointedSeekBar ignores touches, so the font size cannot be changed.
     */
    public void setFontSizeChanged(boolean canUse) {
        mFontSizeSeekBar.setEnabled(canUse);
    }

    /**
     * Restyles the whole panel. The theme supplies the panel background, the page-turn row styles
     * and the eye-protect and volume icons. mIsNightMode picks the day or night drawables, colors
     * and selectors for everything else.
     */
    public void applyTheme(ReaderTheme theme, boolean mIsNightMode) {
        setBackgroundResource(theme.getPanelBackgroundResId());

        Drawable lightnessThumd = getResources().getDrawable(
                mIsNightMode ? R.drawable.reader_icon_progress_thumb_night : R.drawable.reader_icon_progress_thumb_day);
        Drawable drawable = getResources().getDrawable(
                mIsNightMode ? R.drawable.reader_seekbar_style_night : R.drawable.reader_seekbar_style_day);
        // The thumb is given bounds equal to its intrinsic size before it is set on the SeekBar.
        lightnessThumd.setBounds(new Rect(0, 0, lightnessThumd.getIntrinsicWidth(), lightnessThumd.getIntrinsicHeight()));
        mLightness.setThumb(lightnessThumd);
        // The old progress drawable's bounds are copied onto the new one, so the track keeps its
        // size right away instead of staying empty until the next layout.
        Rect tmp = mLightness.getProgressDrawable().getBounds();
        mLightness.setProgressDrawable(drawable);
        mLightness.getProgressDrawable().setBounds(tmp);

        themeSelectorView.setNightMode(mIsNightMode);
        // Highlights the theme in the selector whose type matches the applied theme.
        themeSelectorView.setSelectedThemeType(theme.getType());

        PointedSeekBar fontView = mFontSizeSeekBar;
        fontView.setSelectedDrawable(getResources().getDrawable(
                mIsNightMode ? R.drawable.reader_icon_progress_thumb_night : R.drawable.reader_icon_progress_thumb_day));

        fontView.setLineColor(
                mIsNightMode ? mContext.getResources().getColor(R.color.reader_font_seek_bg_night)
                        : mContext.getResources().getColor(R.color.common_yellow_n_day));

        lightnessTitleTextView.setTextColor(mIsNightMode ? mContext.getResources().getColor(R.color.reader_textcolor_n_night)
                : mContext.getResources().getColor(R.color.reader_textcolor_n_day));
        fontSizeTitleTextView.setTextColor(mIsNightMode ? mContext.getResources().getColor(R.color.reader_textcolor_n_night)
                : mContext.getResources().getColor(R.color.reader_textcolor_n_day));
        bgTitleTextView.setTextColor(mIsNightMode ? mContext.getResources().getColor(R.color.reader_textcolor_n_night)
                : mContext.getResources().getColor(R.color.reader_textcolor_n_day));
        pageTurnTitleTextView.setTextColor(mIsNightMode ? mContext.getResources().getColor(R.color.reader_textcolor_n_night)
                : mContext.getResources().getColor(R.color.reader_textcolor_n_day));
        typefaceTitleTextView.setTextColor(mIsNightMode ? mContext.getResources().getColor(R.color.reader_textcolor_n_night)
                : mContext.getResources().getColor(R.color.reader_textcolor_n_day));
        // Passes the theme on so the page-turn row restyles its existing items.
        mSwitchModeView.setThemeInfo(theme);

        mFontTypeItem.setTextColor(mIsNightMode ? mContext.getResources().getColorStateList(R.color.night_cl_bottom_func_text_color)
                : mContext.getResources().getColorStateList(R.color.day_cl_bottom_func_text_color));
        Drawable arrowRight = DrawableUtils.getDrawable(
                mIsNightMode ? R.drawable.reader_typeface_arrow_night : R.drawable.reader_typeface_arrow_day);
        // Puts the day or night arrow on the right side of the typeface button.
        mFontTypeItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null);

        mEyeProtectItem.bindStyle(theme.getEyeProtectIconResId(), R.string.reader_bottom_setting_eye_protect, mIsNightMode);
        mAutoPageTurnItem.bindStyle(mIsNightMode ? R.drawable.reader_auto_turn_selector_night : R.drawable.reader_auto_turn_selector_day,
                R.string.reader_bottom_setting_auto_turn, mIsNightMode);
        mVolumeTurnItem.bindStyle(theme.getVolumeTurnIconResId(), R.string.reader_bottom_setting_volume_turn, mIsNightMode);
        mMoreSetting.bindStyle(mIsNightMode ? R.drawable.reader_more_selector_night : R.drawable.reader_more_selector_day,
                R.string.reader_bottom_setting_more, mIsNightMode);
    }

    /**
     * Turning eye protection off takes effect at once. Turning it on runs through
     * EyeProtectManager.runWithPermission, and the manager state and the item's selected state
     * change only when the runnable runs.
     */
    private void toggleEyeProtect() {
        boolean isToEyeProtect = !EyeProtectManager.isEyeProtectOn();
        if (!isToEyeProtect) {
            EyeProtectManager.disableEyeProtect(mContext);
            EyeProtectManager.setEyeProtectOn(false);
            mEyeProtectItem.setSelected(false);
        } else {
            Logger.d("PageSetting", "点击护眼模式按钮");
            EyeProtectManager.runWithPermission(mContext, new Runnable() {
                @Override
                public void run() {
                    EyeProtectManager.enableEyeProtect(mContext);
                    EyeProtectManager.setEyeProtectOn(true);

                    mEyeProtectItem.setSelected(true);
                }
            }, 0);
        }
        // Logs the requested state, even though enabling may still be waiting on the permission
        // step.
        AppLogger.logSwitch("eye_protect", isToEyeProtect);
    }
}
