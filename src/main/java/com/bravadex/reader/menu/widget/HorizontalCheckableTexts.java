/*
 * Shows a horizontal row of fixed-size text items, with at most one marked checked, and reports
 * taps on unchecked items. setTexts rebuilds the row and gives each TextView an id equal to its
 * position, so onClick can map a tapped view back to its CheckableText in the shared list.
 * updateAllItems pairs child i with list entry i, so the list and the children must keep the same
 * length and order. setTexts applies no style itself, and the styling reads the theme, so
 * setThemeInfo must have run before items are styled or clicked.
 */
package com.bravadex.reader.menu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.List;

/**
 * 可横向单选文本
 */
public class HorizontalCheckableTexts extends LinearLayout implements View.OnClickListener {

    /**
     * One option, holding its label and whether it is the checked one; setTexts and onClick change
     * the flag in place.
     */
    public static class CheckableText {
        String text;
        boolean checked;

        public CheckableText(String text) {
            this.text = text;
        }
    }

    private Context mContext;
    private List<CheckableText> mList;
    private OnItemClickListener itemClickListener;
    private ThemePalette theme;

    public interface OnItemClickListener {
        void onItemClick(int index, CheckableText checkableText);
    }

    //--------------------------- construct methods -------------------------------//
    public HorizontalCheckableTexts(Context context) {
        this(context, null);
    }

    public HorizontalCheckableTexts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 设置可选项内容
     *
     * @param texts        选项数据列表
     * @param checkedIndex 选定项索引
     */
    public void setTexts(List<CheckableText> texts, int checkedIndex) {
        if (getChildCount() > 0) {
            // Old children are removed first so that the new views take ids 0 to n-1 from
            // getChildCount.
            removeAllViews();
        }
        mList = texts;
        if (mList == null || mList.isEmpty()) {
            return;
        }
        // An out-of-range index such as -1 leaves the flags already in the list untouched.
        if (checkedIndex >= 0 && checkedIndex < mList.size()) {
            mList.get(checkedIndex).checked = true;
        }
        int i = 0;
        for (CheckableText checkableText : mList) {
            // Every item except the last gets a right margin; with three items, the first two get
            // 16 dp and the last gets none.
            addTextView(checkableText.text, i != mList.size() - 1);
            ++i;
        }
    }

    private void addTextView(String text, boolean rightMargin) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(this);
        // The id equals the index this view is about to take, and onClick uses it to find the
        // view's CheckableText.
        tv.setId(getChildCount());
        tv.setBackgroundResource(R.drawable.menu_turn_type_item_bg);
        LayoutParams params = new LayoutParams(
                CommonUtils.dip2px(mContext, 48),
                CommonUtils.dip2px(mContext, 24));
        if (rightMargin) {
            params.rightMargin = CommonUtils.dip2px(mContext, 16);
        }
        addView(tv, params);
    }

    //--------------------------- event handle methods ----------------------------//
    @Override
    public void onClick(View v) {
        int clickIndex = v.getId();
        // Views whose id falls outside the list are ignored.
        if (clickIndex < 0 || clickIndex >= mList.size()) {
            return;
        }
        CheckableText clickText = mList.get(clickIndex);
        // Tapping the item that is already checked changes nothing and fires no callback.
        if (clickText.checked) {
            return;
        }
        // Every flag is cleared before the tapped one is set, so only the tapped item ends up
        // checked.
        for (CheckableText text : mList) {
            text.checked = false;
        }
        clickText.checked = true;
        updateAllItems();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(clickIndex, clickText);
        }
    }

    //--------------------------- set & get methods -------------------------------//
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    //--------------------------- internal methods -------------------------------//
    public void setThemeInfo(ThemePalette theme) {
        this.theme = theme;
        updateAllItems();
    }

    private void updateAllItems() {
        final int count = getChildCount();
        if (count <= 0) {
            return;
        }
        View child;
        for (int i = 0; i < count; ++i) {
            child = getChildAt(i);
            if (child instanceof TextView) {
                // Child i is styled from list entry i.
                updateItemStyle(mList.get(i), (TextView) child);
            }
        }
    }

    private void updateItemStyle(CheckableText checkableText, TextView tv) {
        if (checkableText == null || tv == null) {
            return;
        }
        // The checked flag becomes the view's selected state, which the colour state list and the
        // background tint can react to.
        tv.setSelected(checkableText.checked);
        tv.setTextColor(ContextCompat.getColorStateList(getContext(),
                theme.getDividerColor()));
        TintUtils.setBackgroundTintListRes(tv, theme.getDividerColor());
    }
}
