/*
 * Builds the book detail page's bottom bar as a horizontal LinearLayout of TextView buttons, one
 * per item in the list. Items are added or removed in memory and appear only after refresh(),
 * which rebuilds every button. createView makes the bar and runs the first refresh; before it,
 * refresh and updateButton do nothing. A click reports the item's id to whichever listener is set
 * at click time.
 */
package com.bravadex.tmreader.business.bookdetail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom button bar of the book detail page: one equal-width button per item, in the order the
 * items were added. The highlighted item is drawn as the primary button.
 */
public class BookDetailButtonBar {
    private final Context context;
    private final List<ButtonItem> items = new ArrayList<>();
    private OnButtonClickListener clickListener;
    /**
     * Null until createView; refresh and updateButton return early while it is null.
     */
    private LinearLayout barView;

    public BookDetailButtonBar(Context context) {
        this.context = context;
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addButton(ButtonItem item) {
        items.add(item);
    }

    /**
     * Removes by identity, since ButtonItem does not override equals. An item not in the list is
     * ignored, and the shown buttons change only at the next refresh.
     */
    public void removeButton(ButtonItem item) {
        items.remove(item);
    }

    /**
     * Applies the item's title and enabled state to its button, if the bar shows it.
     */
    public void updateButton(ButtonItem item) {
        if (barView == null) {
            return;
        }
        // Views are tagged with their item and found by identity; if one item was added twice,
        // only the first button found is updated.
        View view = barView.findViewWithTag(item);
        if (view instanceof TextView) {
            bindButton((TextView) view, item);
        }
    }

    /**
     * Rebuilds the buttons from the current items.
     */
    public void refresh() {
        if (barView == null) {
            return;
        }
        barView.removeAllViews();
        for (final ButtonItem item : items) {
            TextView button = new TextView(context);
            button.setTag(item);
            button.setGravity(Gravity.CENTER);
            // highlight is final, so an item's primary look is fixed; changing it takes a new item
            // and a refresh.
            button.setBackgroundResource(item.highlight ? R.color.book_detail_bar_primary_bg : R.color.book_detail_bar_bg);
            button.setTextColor(context.getResources().getColorStateList(
                    item.highlight ? R.color.book_detail_bar_primary_text : R.color.book_detail_bar_text));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after createView still gets
                    // the clicks.
                    if (clickListener != null) {
                        clickListener.onButtonClick(item.id);
                    }
                }
            });
            bindButton(button, item);
            // Width 0 with weight 1 shares the bar's width equally: three items get a third each.
            barView.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public View createView() {
        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.HORIZONTAL);
        barView.setBackgroundResource(R.color.book_detail_bar_bg);
        refresh();
        return barView;
    }

    private void bindButton(TextView button, ButtonItem item) {
        button.setText(item.title);
        button.setEnabled(item.enabled);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int id);
    }

    public static class ButtonItem {
        public final int id;
        public String title;
        public final boolean highlight;
        public boolean enabled;

        public ButtonItem(int id, String title, boolean highlight, boolean enabled) {
            this.id = id;
            this.title = title;
            this.highlight = highlight;
            this.enabled = enabled;
        }
    }
}
