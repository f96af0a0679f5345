/*
 * Presents the reader's options as a preference list styled from the current ReaderSettings theme
 * and night mode. createPreferences builds three choice rows and one checkbox, each starting from
 * its stored setting. Index changes go through itemClickListener and boolean changes through
 * onChange, each picking a setter by preference key. The setters write back into ReaderSettings,
 * and those for spacing, screen time, progress scope and two-sided page turning also report an
 * analytics event through reportSetting.
 */
package com.bravadex.tmreader.reader.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.preference.BasePreferenceActivity;
import com.bravadex.tmreader.common.preference.CheckboxPreference;
import com.bravadex.tmreader.common.preference.CheckedPreference;
import com.bravadex.tmreader.common.preference.Preference;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderSettingActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideScrollEnabled(false);
        super.onCreate(savedInstanceState);
        // The theme and night mode are read after super.onCreate; the page colors are applied
        // before the bar colors.
        final ThemePalette theme = ReaderSettings.getInstance(this).getReaderTheme();
        final boolean nightMode = ReaderSettings.getInstance(this).isNightMode();
        applyPageTheme(theme, nightMode);
        applyBarTheme(theme, nightMode);
        showActionBarShadow(false);
    }

    private void applyBarTheme(ThemePalette theme, boolean nightMode) {
        // The action bar receives the tint color resource id, while the status and navigation bars
        // receive the same color resolved to an int.
        setActionBarBackground(theme.getTintColor());
        setStatusBarTintMode(nightMode ? BaseSystemBarTintManager.StatusBarMode.LIGHT :
                BaseSystemBarTintManager.StatusBarMode.DARK);
        int color = ContextCompat.getColor(this, theme.getTintColor());
        setStatusBarTintColor(color);
        getWindow().setNavigationBarColor(color);
    }

    private void applyPageTheme(ThemePalette theme, boolean nightMode) {
        // The page background uses the theme's progress color resource, which also fills the
        // placeholder below the progress row.
        getRootContainer().setBackgroundResource(theme.getProgressColor());
        if (nightMode) {
            setActionBarTitleColorResource(R.color.reader_textcolor_n_night);
            setActionBarLeftZoneImageSrc(R.drawable.reader_back_selector_night);
        } else {
            setActionBarTitleColorResource(R.color.reader_textcolor_n_day);
            setActionBarLeftZoneImageSrc(R.drawable.reader_back_selector_day);
        }
    }

    @Override
    protected List<Preference> createPreferences() {
        List<Preference> list = new ArrayList<>();

        final ReaderSettings settings = ReaderSettings.getInstance(this);
        final boolean nightMode = settings.isNightMode();
        final ThemePalette theme = settings.getReaderTheme();
        // Styles 1 to 3 are shown as indices 0 to 2, one per image: style 2 selects the second
        // image. setSpaceSetting adds 1 back when saving.
        Preference pref = new CheckedPreference(this, "space_setting")
                .setTitleRes(R.string.reader_more_space)
                .setNightMode(nightMode)
                .setTheme(theme)
                .setSelectedIndex(settings.getStyle() - 1)
                .setImageStates(new int[]{R.drawable.reader_space_normal_4_day,
                        R.drawable.reader_space_normal_3_day,
                        R.drawable.reader_space_normal_2_day})
                .setIndexChangeListener(itemClickListener)
                .setBottomDividerEnabled(false);
        list.add(pref);
        // Index 0 is chosen only when the stored value equals 36000000; any other value shows
        // index 1. setScreenTime writes 36000000 or -2 back.
        pref = new CheckedPreference(this, "brightness_item")
                .setTitleRes(R.string.reader_more_screen_time)
                .setNightMode(nightMode)
                .setTheme(theme)
                .setSelectedIndex(settings.getScreenTime() == 36000000 ? 0 : 1)
                .setTextStates(R.string.reader_more_screen_always_light, R.string.reader_more_screen_system)
                .setIndexChangeListener(itemClickListener)
                .setBottomDividerEnabled(false);
        list.add(pref);
        // The stored progress scope is used directly as the index, so only 0 and 1 map to the two
        // text states.
        pref = new CheckedPreference(this, "progress_mode")
                .setTitleRes(R.string.reader_more_progress_mode)
                .setNightMode(nightMode)
                .setTheme(theme)
                .setSelectedIndex(settings.getReadProgressScope())
                .setTextStates(R.string.reader_more_progress_mode_chapter, R.string.reader_more_progress_mode_book)
                .setIndexChangeListener(itemClickListener)
                .setBottomPlaceholderVisible(true)
                .setBottomPlaceholderColor(ContextCompat.getColor(this, theme.getProgressColor()))
                .setBottomDividerEnabled(false);
        list.add(pref);

        // This checkbox reads isTurnPageBothSide, and onChange writes it back through
        // setClickLeftTurnNext, which calls setTurnPageBothSide.
        pref = new CheckboxPreference(this, "page_turn_both_side")
                .setNightMode(nightMode)
                .setTheme(theme)
                .setChecked(settings.isTurnPageBothSide())
                .setTitle(getString(R.string.reader_more_turn_both_side))
                .setTopDividerVisible(false)
                .setBottomDividerEnabled(false)
                .setRightArrowVisible(false);
        list.add(pref);

        return list;
    }

    @Override
    public boolean onChange(Preference pref, Object newValue) {
        // Only Boolean values are dispatched by key; super.onChange runs in every case and its
        // result is returned.
        if (newValue instanceof Boolean) {
            boolean isChecked = (Boolean) newValue;
            switch (pref.getKey()) {
                case "page_turn_both_side":
                    setClickLeftTurnNext(isChecked);
                    break;
                case "open_last_read":
                    setOpenLastRead(isChecked);
                    break;
                case "volume_key_page_turning":
                    setVolumeKeyPageTurning(isChecked);
                    break;
                 default:
                     break;
            }
        }
        return super.onChange(pref, newValue);
    }

    /**
     * One listener serves all three choice rows; the preference key picks which setting changes.
     */
    private Preference.IndexChangeListener itemClickListener = new Preference.IndexChangeListener() {

        @Override
        public void onIndexChanged(Preference preference, int index) {
            switch (preference.getKey()) {
                case "space_setting":
                    setSpaceSetting(index);
                    break;
                case "brightness_item":
                    setScreenTime(index);
                    break;
                case "progress_mode":
                    setProgressScope(index);
                    break;
              default:
                  break;
            }
        }
    };

    private void setSpaceSetting(int position) {
        int style = position + 1;
        ReaderSettings.getInstance(this).setStyle(style);
        // The reported value is the 1-based style, not the row index.
        reportSetting("space", String.valueOf(style));
    }

    private void setScreenTime(int mode) {
        int time = (mode == 0) ? 36000000 : -2;
        ReaderSettings.getInstance(this).setScreenTime(time);
        // The row index is reported, not the stored time value.
        reportSetting("screen_time", String.valueOf(mode));
    }

    private void setProgressScope(int mode) {
        ReaderSettings.getInstance(this).setReadProgressScope(mode);
        reportSetting("progress_scope", String.valueOf(mode));
    }

    private void setClickLeftTurnNext(boolean isChecked) {
        ReaderSettings.getInstance(this).setTurnPageBothSide(isChecked);
        reportSetting("click_left_turn_next",
                isChecked ? "1" : "0");
    }

    private void setOpenLastRead(boolean isChecked) {
        ReaderSettings.getInstance(this).setOpenLastRead(isChecked);
    }

    private void setVolumeKeyPageTurning(boolean isChecked) {
        // This is the flag ReaderActivity.canTurnPageByVolumeKey reads through isVolumeKeyPageTurning.
        ReaderSettings.getInstance(this).setVolumeKeyPageTurning(isChecked);
    }

    /**
     * The value is reported under "value", with this activity's name as the page and key as the
     * event; a null value becomes the text "null".
     */
    public static void reportSetting(String key, String value) {
        Map<String,String> map = new HashMap<>();
        map.put("value", String.valueOf(value));
        // 阅读-设置页面打点
        UTRecordApi.recordEventWithParams("ReaderSettingActivity", key, map);
    }
}
