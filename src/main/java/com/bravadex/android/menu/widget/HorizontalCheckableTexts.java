/*
 * Lays out a horizontal row of fixed-size text items where exactly one is meant to be selected at
 * a time. setItems builds one TextView per TextItem, and each view's id is its index, which
 * onClick uses to find the matching item. A tap on an unselected item clears every selected flag,
 * marks the tapped one and restyles the children before notifying the listener. Styling needs a
 * ThemeStyle, so views are only restyled once setThemeInfo has been called.
 */
package com.bravadex.android.menu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.reader.theme.ThemeStyle;

import java.util.List;

/**
 * 水平组文本view
 */
public class HorizontalCheckableTexts extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private List<TextItem> mList;

    private OnItemClickListener itemClickListener;

    private ThemeStyle themeInfo;

    public HorizontalCheckableTexts(Context context) {
        this(context, null);
    }

    public HorizontalCheckableTexts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 设置显示的列表
     *
     * @param list 显示的文本列表
     * @param selectedIndex 默认选中index
     */
    public void setItems(List<TextItem> list, int selectedIndex) {
        // Old views are dropped so that child indexes, used as ids, line up with the new list.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        mList = list;
        if (mList == null || mList.isEmpty()) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < mList.size()) {
            // Only sets this flag and does not clear flags already set on other items in the list
            // passed in. An out-of-range index leaves everything as it was.
            mList.get(selectedIndex).selected = true;
        }
        int i = 0;
        for (TextItem item : mList) {
            // Every item except the last gets a right gap, e.g. three items give gaps after the
            // first and second only.
            addTextView(item.text, i++ != mList.size() - 1);
        }
        if (themeInfo != null) {
            refreshSelection();
        }
    }

    private void addTextView(String text, boolean marginRight) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(this);

        // The id is the child's index (0 for the first view added), which onClick maps back to
        // mList.
        int id = getChildCount();
        tv.setId(id);

        // Each item is 48 by 24 dp, and the optional gap is 16 dp, all converted to pixels.
        LayoutParams param = new LayoutParams(
                DisplayUtils.dip2px(mContext, 48f),
                DisplayUtils.dip2px(mContext, 24f));
        if (marginRight) {
            param.rightMargin = DisplayUtils.dip2px(mContext, 16f);
        }

        addView(tv, param);
    }

    public void setThemeInfo(ThemeStyle themeInfo) {
        this.themeInfo = themeInfo;
        refreshSelection();
    }

    private void updateItemStyle(TextItem item, TextView tv) {
        if (item == null || tv == null) {
            return;
        }
        tv.setSelected(item.selected);
        // Depends on themeInfo, which is why refreshSelection is only reached after a theme is
        // set.
        tv.setTextColor(ContextCompat.getColorStateList(getContext(), themeInfo.getItemTextColor()));
        tv.setBackgroundResource(themeInfo.getItemBackground());
    }

    /**
     * 设置item点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int childNum = v.getId();
        if (childNum < 0 || childNum >= mList.size()) {
            return;
        }

        TextItem item = mList.get(childNum);

        // Tapping the current item changes nothing and does not call the listener.
        if (item.selected) {
            return;
        }

        for (TextItem item1 : mList) {
            item1.selected = false;
        }
        item.selected = true;

        refreshSelection();

        if (itemClickListener != null) {
            itemClickListener.onItemSelected(childNum, item);
        }
    }

    /**
     * child选中更新
     */
    private void refreshSelection() {
        int count = getChildCount();
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // Child i is paired with mList.get(i), relying on setItems having added exactly
                // one view per item in list order.
                updateItemStyle(mList.get(i), (TextView) child);
            }
        }
    }

    /**
     * 显示文本对象，目前只支持文字显示
     */
    public static class TextItem {
        String text;
        boolean selected;

        public TextItem(String text) {
            this.text = text;
        }
    }

    /** 监听选择事件*/
    public interface OnItemClickListener {
        /**
         * 选择参数
         *
         * @param index 点击的view位置
         * @param selectedItem 选中项对象
         */
        void onItemSelected(int index, TextItem selectedItem);
    }
}
