/*
 * Shows the reader's settings screen, built from the current ReaderSettings and coloured by the
 * reader theme and night mode. createPreferenceItems builds three segment rows for line spacing,
 * screen keep-on time and progress scope, plus one switch for page turning from both sides.
 * Segment choices reach settingItemListener and switch changes reach onPreferenceChange. Both
 * dispatch on the item key to a handler that writes the new value back to ReaderSettings and, for
 * most keys, logs an event through logSetting. A row's key must match a case in these dispatchers,
 * or its changes are not saved.
 */
package com.melnetro.android.reader.activity;

import android.os.Bundle;

import com.melnetro.android.app.preference.PreferenceActivity;
import com.melnetro.android.app.preference.PreferenceItem;
import com.melnetro.android.app.preference.SegmentPreferenceItem;
import com.melnetro.android.app.preference.SwitchPreferenceItem;
import com.melnetro.android.core.log.statistics.event.EventLogger;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.ReaderTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderSettingActivity extends PreferenceActivity {

    /**
     * Receives the selected segment index for each segment row; a key with no case here falls
     * through and nothing is saved.
     */
    private PreferenceItem.OnItemValueChangeListener settingItemListener = new PreferenceItem.OnItemValueChangeListener() {
        @Override
        public void onValueChanged(PreferenceItem item, int value) {
            String key = item.getKey();
            switch (key) {
                case "space_setting":
                    onSpaceChanged(value);
                    break;
                case "brightness_item":
                    onBrightnessChanged(value);
                    break;
                case "progress_mode":
                    onProgressModeChanged(value);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeBackEnabled(false);
        // The theme is applied only after super.onCreate, so the root container and action bar it
        // styles come from the base class setup.
        super.onCreate(savedInstanceState);
        ReaderSettings settings = ReaderSettings.getInstance(this);
        applyTheme(settings.getReaderTheme(), settings.isNightMode());
        showActionBarShadow(false);
    }

    private void applyTheme(ReaderTheme readerTheme, boolean nightMode) {
        getRootContainer().setBackgroundResource(readerTheme.getBgColorRes());
        setActionBarBackground(readerTheme.getBarBgColorRes());

        // The status bar gets the same colour resource as the action bar, resolved here to a
        // colour value.
        setStatusBarTintColor(getResources().getColor(readerTheme.getBarBgColorRes()));
        // Night mode changes only the title colour and the back icon; the backgrounds come from
        // the theme in both cases.
        if (nightMode) {
            setActionBarTitleColorResource(R.color.reader_textcolor_n_night);
            setActionBarLeftZoneImageSrc(com.melnetro.android.readerlib.R.drawable.reader_back_selector_night);
        } else {
            setActionBarTitleColorResource(R.color.reader_textcolor_n_day);
            setActionBarLeftZoneImageSrc(com.melnetro.android.readerlib.R.drawable.reader_back_selector_day);
        }
    }

    @Override
    protected List<PreferenceItem> createPreferenceItems() {
        List<PreferenceItem> items = new ArrayList<>();
        ReaderSettings settings = ReaderSettings.getInstance(this);
        boolean nightMode = settings.isNightMode();
        ReaderTheme readerTheme = settings.getReaderTheme();

        // 设置行间距
        PreferenceItem item1 = new SegmentPreferenceItem(this, "space_setting")
                .setTitleRes(R.string.reader_more_space)
                .setNightMode(nightMode)
                .setReaderTheme(readerTheme)
                .setSelectedIndex(settings.getStyle() - 1)
                .setOptionIcons(new int[]{
                        R.drawable.reader_space_4_selector_day,
                        R.drawable.reader_space_3_selector_day,
                        R.drawable.reader_space_2_selector_day
                }, new int[]{
                        R.drawable.reader_space_4_selector_night,
                        R.drawable.reader_space_3_selector_night,
                        R.drawable.reader_space_2_selector_night
                })
                .setOnItemValueChangeListener(settingItemListener)
                .setDividerVisible(false);
        // The segment shows index style − 1, and onSpaceChanged stores index + 1, so the three
        // icons map to styles 1 to 3; for example, a stored style of 2 selects the middle icon.
        items.add(item1);

        // 选择屏幕常亮时间
        PreferenceItem item2 = new SegmentPreferenceItem(this, "brightness_item")
                .setTitleRes(R.string.reader_more_screen_time)
                .setNightMode(nightMode)
                .setReaderTheme(readerTheme)
                .setSelectedIndex(settings.getScreenKeepOnTime() == 36000000 ? 0 : 1)
                .setOptionTexts(R.string.reader_more_screen_always_light, R.string.reader_more_screen_system)
                .setOnItemValueChangeListener(settingItemListener)
                .setDividerVisible(false);
        // Index 0 is selected only when the stored keep-on time is exactly 36000000; any other
        // value shows index 1. onBrightnessChanged maps the two indexes back to 36000000 and -2.
        items.add(item2);

        // 进度设置
        PreferenceItem progressMode = new SegmentPreferenceItem(this, "progress_mode")
                .setTitleRes(R.string.reader_more_progress_mode)
                .setNightMode(nightMode)
                .setReaderTheme(readerTheme)
                .setSelectedIndex(settings.getProgressMode())
                .setOptionTexts(R.string.reader_more_progress_mode_chapter, R.string.reader_more_progress_mode_book)
                .setOnItemValueChangeListener(settingItemListener)
                .setBottomSpaceVisible(true)
                .setBottomSpaceColor(getResources().getColor(readerTheme.getBgColorRes()))
                .setDividerVisible(false);
        // The stored progress mode is used directly as the index of two options and is written
        // back unchanged. Only this row adds bottom space, tinted with the theme background.
        items.add(progressMode);

        // This switch's key matches a case in onPreferenceChange, which is where its toggles are
        // saved.
        PreferenceItem item4 = new SwitchPreferenceItem(this, "page_turn_both_side")
                .setNight(nightMode)
                .applyTheme(readerTheme)
                .setChecked(settings.isTurnBothSide())
                .setTitle(getString(R.string.reader_more_turn_both_side))
                .setSummaryVisible(false)
                .setDividerVisible(false)
                .setArrowVisible(false);
        items.add(item4);

        return items;
    }

    @Override
    public boolean onPreferenceChange(PreferenceItem item, Object value) {
        // Only Boolean values are handled. Each known key saves to its own setting and unknown
        // keys are ignored; in every case the change is still passed to super, and super's result
        // is returned.
        if (value instanceof Boolean) {
            boolean valueBool = (Boolean) value;
            String key = item.getKey();
            switch (key) {
                case "page_turn_both_side":
                    saveTurnBothSide(valueBool);
                    break;
                case "open_last_read":
                    saveOpenLastRead(valueBool);
                    break;
                case "volume_key_page_turning":
                    saveVolumeKeyTurning(valueBool);
                    break;
                default:
                    break;
            }
        }
        return super.onPreferenceChange(item, value);
    }

    private void onSpaceChanged(int value) {
        // Turns the 0-based segment index back into the 1-based style: index 0 stores and logs
        // style 1, and index 2 stores style 3.
        int space = value + 1;
        ReaderSettings.getInstance(this).setStyle(space);
        logSetting("space", String.valueOf(space));
    }

    private void onBrightnessChanged(int value) {
        ReaderSettings.getInstance(this).setScreenKeepOnTime((value == 0) ?
                36000000 : -2);
        // The log records the chosen index, 0 or 1, not the stored time.
        logSetting("screen_time", String.valueOf(value));
    }

    private void onProgressModeChanged(int value) {
        ReaderSettings.getInstance(this).setProgressMode(value);
        logSetting("progress_scope", String.valueOf(value));
    }

    private void saveTurnBothSide(boolean isOpen) {
        ReaderSettings.getInstance(this).setTurnBothSide(isOpen);
        // Logged as "1" or "0"; saveOpenLastRead and saveVolumeKeyTurning below save without
        // logging.
        logSetting("click_left_turn_next", isOpen ? "1" : "0");
    }

    private void saveOpenLastRead(boolean isOpen) {
        ReaderSettings.getInstance(this).setOpenLastRead(isOpen);
    }

    private void saveVolumeKeyTurning(boolean isOpen) {
        ReaderSettings.getInstance(this).setVolumeKeyPageTurning(isOpen);
    }

    /**
     * Sends one event per change, with "ReaderSettingActivity" and the setting key as the first
     * two arguments and the new value under "value".
     */
    public static void logSetting(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("value", String.valueOf(value));
        EventLogger.onEvent("ReaderSettingActivity", key, params);
    }

}
