/*
 * Builds a vertical sheet holding an option list, a 1 dp divider and a bold bottom button, and
 * forwards taps to a single Listener. setData, setSelected and setNightMode only store values in
 * the adapter, so callers follow them with refresh to rebind the rows. The bottom button is
 * restyled at once by setNightMode and setButtonText, not by refresh.
 */
package com.bravadex.tmreader.business.player.manager.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.player.manager.a.OptionItem;
import com.melnetro.android.main.R;

import java.util.List;

public class PlayerSheetView extends LinearLayout {
    private MaxHeightListView listView;

    private OptionAdapter adapter;
    private View divider;
    private OptionItemView bottomButton;

    private Listener listener;

    public PlayerSheetView(Context context) {
        super(context);
        initView(context);
    }

    public void setOnActionListener(Listener listener) {
        this.listener = listener;
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);

        listView = new MaxHeightListView(context);
        adapter = new OptionAdapter(context);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // A transparent selector hides the default press highlight so the row backgrounds set by
        // OptionItemView show instead.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped while no listener is set; the item is read from the adapter at
                // the tapped position.
                if (listener != null) {
                    listener.onItemSelected(position, adapter.getItemAt(position));
                }
            }
        });
        addView(listView);

        divider = new View(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, CommonUtils.dip2px(context, 1f));
        divider.setLayoutParams(layoutParams);
        addView(divider);

        bottomButton = new OptionItemView(context);
        // The bottom button reuses the option row view, bolded to set it apart from list entries.
        bottomButton.makeBold();
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = CommonUtils.dip2px(context, 8f);
        addView(bottomButton, layoutParams);

        bottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBottomClick();
                }
            }
        });
    }

    public void setNightMode(boolean nightMode) {
        // The adapter only stores the flag; existing rows keep their old look until refresh is
        // called.
        adapter.setNightMode(nightMode);

        divider.setBackgroundColor(getResources().getColor(
                nightMode ? R.color.line_color_night : R.color.line_color_day));

        bottomButton.setNightMode(nightMode);
        bottomButton.refreshState();

        setBackgroundColor(getResources().getColor(
                nightMode ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));
    }

    public void setSelected(int index) {
        adapter.setSelectedIndex(index);
    }

    public void setData(List<? extends OptionItem> items) {
        adapter.setItems(items);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setButtonText(String text) {
        // A throwaway OptionItem carries the text so the row view's setData path, including its
        // restyle, can be reused.
        OptionItem item = new OptionItem();
        item.setName(text);
        bottomButton.setData(item);
    }

    /**
     * Callback for the sheet's two actions: a row tap with its position and item, and a bottom
     * button tap.
     */
    public interface Listener {
        void onItemSelected(int position, OptionItem item);

        void onBottomClick();
    }
}
