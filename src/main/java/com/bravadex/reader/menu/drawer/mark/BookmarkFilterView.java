/*
 * Runs the filter bar above the mark list, with four buttons tagged -1 (all), 0, 1 and 2; each tag
 * is the filter type that button selects. A click stores the tag in filterType, updates the
 * selected and enabled states, tells the listener and logs the choice. The listener then calls
 * getFilterLabel, which asks the presenter for the items of that type. setMarkItemList records
 * which filter types occur in the full list, so buttons with no matching items are disabled unless
 * they are selected. Call setDrawerPresenter before setMarkItemList or getFilterLabel, because
 * both read the presenter without a null check.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.menu.drawer.mark.label.LabelItemHolder;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.StatefulBitmapDrawable;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签和笔记过滤器视图.
 */
public class BookmarkFilterView extends ConstraintLayout {

    /** 过滤按钮列表. */
    private List<View> filterButtons = new ArrayList<>();

    /** 过滤类型. */
    private int filterType = -1;

    /** 有效的过滤类型列表. */
    private SparseBooleanArray availableTypes = new SparseBooleanArray();

    /** 标签数量. */
    private TextView labelCountView;

    /** 分割线. */
    private View divider;

    /** Drawer Presenter. */
    private MarkDrawerContract.DrawerPresenter drawerPresenter;

    /** 过滤器变化监听 */
    public interface OnFilterChangeListener {
        /**
         * Called only after a click on a button other than the selected one, once filterType and
         * the button states are already updated.
         */
        void onFilterChanged();
    }

    /** 过滤器变化监听器. */
    private OnFilterChangeListener filterChangeListener;

    public BookmarkFilterView(Context context) {
        this(context, null, 0);
    }

    public BookmarkFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once per instance.
     */
    public BookmarkFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Inflates the layout into this view and gives every button an Integer tag. onClick,
     * updateEnabledStates and updateSelectedStates cast that tag back to int, so any view added to
     * filterButtons must carry one.
     */
    public void init() {
        inflate(getContext(), R.layout.menu_mark_filter_layout, this);
        labelCountView = this.findViewById(R.id.tv_book_label_num);
        divider = findViewById(R.id.divider);
        MarkFilterButton allButton = findViewById(R.id.filter_all);
        // -1 equals the initial filterType, so the "all" button starts out selected.
        allButton.setTag(-1);
        allButton.setText(getContext().getString(R.string.label_all));
        filterButtons.add(allButton);
        MarkFilterButton redButton = findViewById(R.id.iv_red_book_label);
        redButton.setTag(0);
        // Image buttons get a state drawable, so their look follows the pressed, selected and
        // enabled states.
        redButton.setImageDrawable(createStateDrawable(R.drawable.drawer_filter_label_red));
        filterButtons.add(redButton);
        MarkFilterButton yellowButton = findViewById(R.id.iv_yellow_book_label);
        yellowButton.setTag(1);
        yellowButton.setImageDrawable(createStateDrawable((R.drawable.drawer_filter_label_yellow)));
        filterButtons.add(yellowButton);
        MarkFilterButton blueButton = findViewById(R.id.iv_blue_book_label);
        blueButton.setTag(2);
        blueButton.setImageDrawable(createStateDrawable(R.drawable.drawer_filter_label_blue));
        filterButtons.add(blueButton);
        for (View filterButton : filterButtons) {
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    // A click on the already selected button does nothing: no state update, no
                    // listener call and no log.
                    if (tag == filterType) {
                        return;
                    }
                    filterType = tag;
                    // Selection is updated first because updateEnabledStates keeps the selected
                    // button enabled through isSelected, even when its type has no items.
                    updateSelectedStates();
                    updateEnabledStates();
                    if (filterChangeListener != null) {
                        filterChangeListener.onFilterChanged();
                    }
                    // 点击过滤按钮打日志
                    ReaderStats.logScreenByMark(filterType);
                }
            };
            filterButton.setOnClickListener(listener);
        }
        // Only the selection is synced here; enabled states stay as inflated until setMarkItemList
        // runs.
        updateSelectedStates();
    }

    /**
     * 设置Drawer Presenter.
     *
     * @param drawerPresenter Drawer Presenter.
     */
    public void setDrawerPresenter(MarkDrawerContract.DrawerPresenter drawerPresenter) {
        this.drawerPresenter = drawerPresenter;
    }

    /**
     * 设置过滤器变化监听器.
     *
     * @param filterChangeListener 过滤器变化监听器.
     */
    public void setOnFilterChangeListener(OnFilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    /**
     * 重置.
     */
    public void reset() {
        // Hides the bar and returns to the "all" filter. Enabled states are not recomputed until
        // the next setMarkItemList.
        setVisibility(GONE);
        filterType = -1;
        updateSelectedStates();
    }

    /**
     * Hides only the buttons and the divider, so the label count text stays visible.
     */
    public void hideFilters() {
        for (View view : filterButtons) {
            view.setVisibility(GONE);
        }
        divider.setVisibility(GONE);
    }

    /**
     * 获取当前过滤的标签列表.
     *
     * @return 当前过滤的标签列表.
     */
    public List<MarkItem> getFilterLabel() {
        // Passes the current filterType to the presenter, where -1 means all items.
        return drawerPresenter.getMarkItems(filterType);
    }

    /**
     * 获取当前过滤类型.
     *
     */
    public int getFilterType() {
        return filterType;
    }

    public void setMarkItemList(List<MarkItem> markItems) {
        // Cleared first so types from an earlier list cannot keep buttons enabled.
        this.availableTypes.clear();
        int count = 0;
        if (!CollectionUtils.isEmpty(markItems)) {
            for (MarkItem markItem : markItems) {
                // View types 3 and 4 are the rows the adapter builds as LabelItemHolder and
                // NoteItemHolder. Group rows (types 1 and 2) are not counted.
                if (markItem.getViewType() == 3) {
                    count++;
                } else if (markItem.getViewType() == 4) {
                    count++;
                }
                // Every item records its type, groups included. MarkGroup reports -1, so a list
                // that contains a group also enables the "all" button.
                this.availableTypes.put(markItem.getFilterType(), true);
            }
        }

        // The presenter's format string receives the short count text from formatCount as its
        // argument.
        labelCountView.setText(getResources().getString(drawerPresenter.getCountFormatResId(), formatCount(count)));
        updateEnabledStates();
    }

    /**
     * Uses integer division, so values round down: 9999 gives "9999", 123456 gives 123456/10000 =
     * 12, so "12W+", and 250000000 gives "2亿+".
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100_000_000) {
            return String.valueOf(count / 10000) + "W+";
        } else {
            return String.valueOf(count / 100_000_000) + "亿+";
        }
    }

    private void updateEnabledStates() {
        for (View view : filterButtons) {
            // A button is enabled when its tag type occurs in the current list or when it is the
            // selected filter.
            if (availableTypes.get((int) view.getTag(), false) || view.isSelected()) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }
    }

    private void updateSelectedStates() {
        for (View view : filterButtons) {
            if (filterType == (int) view.getTag()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Looks up colors from the theme's resource ids. Label colors at indices 0, 1 and 2 match the
     * red, yellow and blue button tags.
     */
    public void applyTheme(ThemePalette theme, boolean nightMode) {
        labelCountView.setTextColor(ContextCompat.getColor(getContext(), theme.getShadowColor()));
        divider.setBackgroundResource(theme.getButtonColor());
        for (View view : filterButtons) {
            TintUtils.setBackgroundTintListRes(view, theme.getSelectionColor());
        }
        // The buttons are found again by id because setTextColor and setImageColor exist only on
        // MarkFilterButton, while filterButtons holds plain Views.
        MarkFilterButton allButton = findViewById(R.id.filter_all);
        allButton.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getDividerColor()));
        MarkFilterButton redButton = findViewById(R.id.iv_red_book_label);
        redButton.setImageColor(nightMode ? LabelItemHolder.nightTypeColors[0] : LabelItemHolder.dayTypeColors[0]);
        MarkFilterButton yellowButton = findViewById(R.id.iv_yellow_book_label);
        yellowButton.setImageColor((nightMode ? LabelItemHolder.nightTypeColors[1] : LabelItemHolder.dayTypeColors[1]));
        MarkFilterButton blueButton = findViewById(R.id.iv_blue_book_label);
        blueButton.setImageColor(nightMode ? LabelItemHolder.nightTypeColors[2] : LabelItemHolder.dayTypeColors[2]);
    }

    /**
     * The cast requires the resource to be a BitmapDrawable. Each state set is given a value: 0x7F
     * (127) when pressed and enabled, 0xFF (255) when selected and enabled, 0x4C (76) when
     * disabled, and 0xFF for any other state through WILD_CARD.
     */
    private Drawable createStateDrawable(int drawableRes) {
        Drawable bitmapSrc = ContextCompat.getDrawable(getContext(), drawableRes);
        Bitmap bitmap = ((BitmapDrawable) bitmapSrc).getBitmap();
        StatefulBitmapDrawable drawable = new StatefulBitmapDrawable(getContext().getResources(), bitmap);
        drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, 0x7F);
        drawable.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled}, 0xFF);
        drawable.addState(new int[] {-android.R.attr.state_enabled}, 0x4C);
        drawable.addState(StateSet.WILD_CARD, 0xFF);
        return drawable;
    }

}
