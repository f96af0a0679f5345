/*
 * Shows a row of equally wide, clickable preview tiles, one per ReaderTheme, and tracks which one
 * is selected. setThemeInfoList rebuilds the tiles and pairs each with its theme in mThemeItems,
 * whose order matches the child order, so a tile's id is also its list index. setNightMode paints
 * every tile with its theme's day or night preview, so it has to run after the list is set for the
 * tiles to get backgrounds. Selection is set either by setSelectedThemeType, which does not notify
 * anyone, or by a tap, which notifies the listener.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.reader.model.ReaderTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平方向的主题选择视图。
 */
public class ThemeSelectorView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept in the same order as the child views: entry i holds the theme and the tile whose id is
     * i.
     */
    private final List<ThemeItem> mThemeItems = new ArrayList<>();
    /**
     * The tile currently marked selected, or null; onClick compares it by reference to ignore a
     * repeat tap on the same tile.
     */
    private ThemeItem mSelectedItem;
    private boolean mNightMode;
    private OnThemeSelectedListener mSelectedListener;
    private int mItemMargin;

    public ThemeSelectorView(Context context) {
        this(context, null);
    }

    public ThemeSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Computed once from 4.0F through ThreadUtils.dip2px and used as the right margin between
        // tiles.
        mItemMargin = ThreadUtils.dip2px(context, 4.0F);
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        applyBackgrounds();
    }

    public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setThemeInfoList(List<ReaderTheme> themes) {
        // A null or empty list returns early and leaves the current tiles and selection in place.
        if(themes == null || themes.size() == 0) {
            return;
        }

        int size = themes.size();

        // 清除旧的主题项
        mThemeItems.clear();
        // Clearing both the list and the children keeps tile ids, which are taken from
        // getChildCount, aligned with list indexes starting at 0.
        removeAllViews();

        // 新增视图
        int index = 0;
        for (ReaderTheme item : themes) {
            // Every tile except the last gets a right margin; with three themes, indexes 0 and 1
            // get it and index 2 does not.
            View child = createItemView(index != size - 1);
            mThemeItems.add(new ThemeItem(item, child));
            index++;
        }
    }

    /**
     * 根据主题类型，设置选中状态
     *
     * @param themeType ReaderTheme的主题类型
     */
    public void setSelectedThemeType(int themeType) {
        // 清除旧的状态
        if (mSelectedItem != null) {
            mSelectedItem.view.setSelected(false);
            mSelectedItem = null;
        }

        // 设置新状态
        for (ThemeItem item : mThemeItems) {
            // Every tile whose theme type matches is marked selected, and mSelectedItem ends at
            // the last match; with no match, nothing stays selected.
            if(item.themeInfo.getThemeType() == themeType) {
                mSelectedItem = item;
                item.view.setSelected(true);
            }
        }
    }

    private View createItemView(boolean withMargin) {
        View child = new View(getContext());
        child.setOnClickListener(this);
        // The id is read before addView, so it equals this tile's position; the fourth tile,
        // created while three children exist, gets id 3.
        child.setId(getChildCount());

        // Width 0 with weight 1 splits the row's width evenly across all tiles.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        if(withMargin) {
            lp.rightMargin = mItemMargin;
        }

        addView(child, lp);

        return child;
    }

    private void applyBackgrounds() {
        if (mThemeItems.size() == 0) {
            return;
        }

        // 设置背景
        for (ThemeItem item : mThemeItems) {
            View child = item.view;
            if (mNightMode) {
                child.setBackgroundResource(item.themeInfo.getNightPreviewResId());
            } else {
                child.setBackgroundResource(item.themeInfo.getDayPreviewResId());
            }
        }
    }

    @Override
    public void onClick(final View view) {

        // 新旧选中状态是同一个视图，不处理
        if(mSelectedItem != null && mSelectedItem.view == view) {
            return;
        }

        // 清除旧的状态
        if (mSelectedItem != null) {
            mSelectedItem.view.setSelected(false);
        }

        // The tile id is its index in mThemeItems, as assigned in createItemView.
        int index = view.getId();

        // index越界时不处理
        if(index < 0 || index >= mThemeItems.size()) {
            // An id outside the list ends the click without setting mSelectedItem or calling the
            // listener.
            return;
        }

        // 设置新状态
        view.setSelected(true);
        mSelectedItem = mThemeItems.get(index);

        if(mSelectedListener != null) {
            mSelectedListener.onThemeSelected(mSelectedItem.themeInfo);
        }
    }

    /**
     * 定义Item，同ReaderTheme绑定，并保存视图信息。
     */
    private class ThemeItem {

        // 存储视图和主题信息
        private ReaderTheme themeInfo;
        private View view;

        ThemeItem(ReaderTheme theme, View view) {
            this.themeInfo = theme;
            this.view = view;
        }
    }

    public interface OnThemeSelectedListener {
        void onThemeSelected(ReaderTheme theme);
    }
}
