/*
 * Row of equal-width theme buttons, one per ThemePalette, that keeps one button selected and
 * reports the chosen palette. setThemeInfoList rebuilds the buttons and the ThemeItem records in
 * the same order, and each button's id is its index, so onClick can find its record. A palette's
 * getBackgroundColor value serves both as an index into the two colour tables and as the theme
 * type that setSelectedThemeType matches. Only setNightMode tints the button backgrounds, from the
 * day or the night table, so it must be called after the list is set.
 */
package com.bravadex.reader.menu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读设置页中的主题选择button
 */
public class ThemeSelectorView extends LinearLayout implements View.OnClickListener {

    /**
     * Indexed by getBackgroundColor, so that value must be 0 to 4; the night table below follows
     * the same order.
     */
    private static final int[] LIGHT_THEME_COLORS =
            new int[] { 0x0, 0xFFFFFFFF, 0xFFFEF7E6, 0xFFE8F0F7, 0xFF2C2E2F };

    private static final int[] DARK_THEME_COLORS =
            new int[] { 0x0, 0xFF808080, 0xFF7C786E, 0xFF717477, 0xFF0C0C0D };

    /**
     * Records are kept in button order, so index i matches the child with id i.
     */
    private final List<ThemeItem> items = new ArrayList<ThemeItem>();
    private boolean nightMode;
    private int itemMargin;
    private OnThemeSelectedListener listener;
    private ThemeItem selectedItem;

    private class ThemeItem {

        private ThemePalette theme;
        private ImageView imageView;
        private int dayBackground;
        private int nightBackground;

        ThemeItem(ThemePalette theme, ImageView imageView) {
            this.theme = theme;
            this.imageView = imageView;
            // Both tint colours are looked up once, when the record is built.
            this.dayBackground = LIGHT_THEME_COLORS[theme.getBackgroundColor()];
            this.nightBackground = DARK_THEME_COLORS[theme.getBackgroundColor()];
        }
    }

    public interface OnThemeSelectedListener {

        void onThemeSelected(ThemePalette theme);
    }

    public ThemeSelectorView(Context context) {
        this(context, null);
    }

    public ThemeSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        itemMargin = CommonUtils.dip2px(context, 4);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        refreshItemBackgrounds();
    }

    public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置主题选择器的主题
     *
     * @param themes 包含所有主题的列表
     */
    public void setThemeInfoList(List<ThemePalette> themes) {
        if (themes == null || themes.size() == 0) {
            return;
        }
        final int num = themes.size();
        items.clear();
        // The old buttons go too, so the new ones take the ids 0 to num - 1 that onClick expects.
        removeAllViews();
        int i = 0;
        for (ThemePalette theme : themes) {
            // Every button except the last gets the 4 dp right margin set in the constructor.
            ImageView tb = createThemeButton(i != num - 1);
            // The image tint comes from the palette's divider colour resource.
            TintUtils.setImageTintListRes(tb, theme.getDividerColor());
            items.add(new ThemeItem(theme, tb));
            ++i;
        }
    }

    /**
     * 设置当前选中的主题模式
     *
     * @param themeType 主题模式
     */
    public void setSelectedThemeType(int themeType) {
        // The previous selection is cleared first, so an unknown type leaves no button selected.
        if (selectedItem != null) {
            selectedItem.imageView.setSelected(false);
            selectedItem = null;
        }
        for (ThemeItem info : items) {
            // If several palettes share the type, the last one ends up selected.
            if (info.theme.getBackgroundColor() == themeType) {
                selectedItem = info;
                info.imageView.setSelected(true);
            }
        }
    }

    private ImageView createThemeButton(boolean rightMargin) {
        ImageView tb = new ImageView(getContext());
        tb.setBackgroundResource(R.drawable.menu_theme_button_bg);
        tb.setImageResource(R.drawable.menu_theme_button_image);
        tb.setOnClickListener(this);
        // The id equals the child index this button is about to take.
        tb.setId(getChildCount());
        LayoutParams lp =
                new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        // A zero width with weight 1 splits the row evenly between the buttons.
        lp.weight = 1.0f;
        if (rightMargin) {
            lp.rightMargin = itemMargin;
        }
        addView(tb, lp);
        return tb;
    }

    private void refreshItemBackgrounds() {
        if (items.size() == 0) {
            return;
        }
        for (ThemeItem item : items) {
            ImageView tb = item.imageView;
            if (nightMode) {
                TintUtils.setBackgroundTintColor(tb, item.nightBackground);
            } else {
                TintUtils.setBackgroundTintColor(tb, item.dayBackground);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (selectedItem != null) {
            // Tapping the button that is already selected does nothing and fires no callback.
            if (selectedItem.imageView == v) {
                return;
            }
            selectedItem.imageView.setSelected(false);
        }
        // Maps the button back to its ThemeItem through the id set in createThemeButton.
        int clickIndex = v.getId();
        if (clickIndex < 0 || clickIndex >= items.size()) {
            return;
        }
        v.setSelected(true);
        selectedItem = items.get(clickIndex);
        if (listener != null) {
            listener.onThemeSelected(selectedItem.theme);
        }
    }
}
