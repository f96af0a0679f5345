/*
 * Shows a horizontal row of fixed-size text buttons, one per CheckableItem, and tracks which one
 * is selected. Each child's view id is its list position, so onClick and refreshItemStates map a
 * child back to its item by index. setItems builds the children, and setThemeInfo supplies the
 * colors and backgrounds that applyItemStyle needs. A click on an unselected item clears every
 * flag, selects that item, restyles the row and then notifies the OnItemClickListener.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.reader.model.ReaderTheme;

import java.util.List;

/**
 * 用于设置界面中表示翻页模式切换的水平排列的可点项
 */
public class HorizontalCheckableTexts extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * The items are held by reference, so setItems and onClick change the selected flags on the
     * caller's own objects.
     */
    private List<CheckableItem> mList;
    private ReaderTheme themeInfo; // 颜色相关的主题信息
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int i, CheckableItem item);
    }

    public HorizontalCheckableTexts(Context context) {
        this(context, null);
    }

    public HorizontalCheckableTexts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Rebuilds the row from scratch. An out-of-range selectedIndex, such as -1, leaves every flag
     * as it was. Flags that are already set are not cleared here.
     */
    public void setItems(List<CheckableItem> items, int selectedIndex) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        mList = items;
        if (mList == null || mList.isEmpty()) {
            return;
        }

        if (selectedIndex >= 0 && selectedIndex < mList.size()) {
            mList.get(selectedIndex).selected = true;
        }

        // Tracks the position so that only the last item gets no right margin. For example, with
        // three items the first two get the 16dp gap.
        int index=0;
        for (CheckableItem item : mList) {
            addTextItem(item.text, index!=mList.size()-1);
            index++;
        }
        // Without a theme the new children stay unstyled until setThemeInfo is called, because
        // applyItemStyle reads themeInfo.
        if (themeInfo != null) {
            refreshItemStates();
        }
    }

    private void addTextItem(String text, boolean needMargin) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        // The child count before addView is this item's position (0, 1, 2 ...). onClick depends on
        // that id to find the matching item.
        item.setId(getChildCount());
        // Each item is 48dp wide and 24dp tall, converted to pixels for the current density.
        LayoutParams lp = new LayoutParams(ThreadUtils.dip2px(mContext, 48.0f),
                ThreadUtils.dip2px(mContext, 24.0f));
        if (needMargin) {
            lp.rightMargin = ThreadUtils.dip2px(mContext, 16.0f);
        }
        addView(item, lp);
    }

    /**
     * 设置用于颜色相关主题的样式
     */
    public void setThemeInfo(ReaderTheme themeInfo) {
        this.themeInfo = themeInfo;
        refreshItemStates();
    }

    private void applyItemStyle(CheckableItem item, TextView itemView) {
        if (item == null || itemView == null) {
            return;
        }

        // The selected view state lets the theme's color state list and background show the
        // checked look.
        itemView.setSelected(item.selected);
        itemView.setTextColor(getResources().getColorStateList(themeInfo.getCheckableTextColorResId()));
        itemView.setBackgroundResource(themeInfo.getCheckableBackgroundResId());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id >= 0 && id < mList.size()) {
            CheckableItem item = mList.get(id);
            // A click on the item that is already selected does nothing and fires no callback.
            if (!item.selected) {
                for (CheckableItem i : mList) {
                    i.selected = false;
                }
                item.selected = true;
                refreshItemStates();
                if(onItemClickListener!=null) {onItemClickListener.onItemClick(id, item);}
            }
        }
    }

    /**
     * Child i is paired with mList.get(i), which relies on the children having been built from the
     * same list by setItems.
     */
    private void refreshItemStates() {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof TextView) {
                    applyItemStyle(mList.get(i), (TextView) childAt);
                }
            }
        }
    }

    /**
     * A label and its checked flag. The flag is changed directly by HorizontalCheckableTexts.
     */
    static class CheckableItem {
        boolean selected;
        String text;

        CheckableItem(String text) {
            this.text = text;
        }
    }
}
