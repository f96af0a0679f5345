/*
 * Supplies list rows for a list of OptionItem entries, building or reusing an OptionItemView for
 * each position and marking the row at the selected index. Items, selection and night mode are
 * plain fields set by the owner. None of the setters notifies the list, so the owner must call
 * notifyDataSetChanged before rows redraw.
 */
package com.bravadex.tmreader.business.player.manager.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravadex.tmreader.business.player.manager.a.OptionItem;

import java.util.List;

public class OptionAdapter extends BaseAdapter {
    private Context mContext;

    private boolean nightMode;
    /**
     * Defaults to 0, so the first row shows as selected until another index is set; an index
     * outside the list marks no row.
     */
    private int selectedIndex;

    private List<? extends OptionItem> items;

    public OptionAdapter(Context context) {
        this.mContext = context;
    }

    public void setItems(List<? extends OptionItem> items) {
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public int getCount() {
        // Returning 0 while items is unset keeps the list from asking for rows, since getView and
        // getItemAt read the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public OptionItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionItemView view = (OptionItemView) convertView;
        if (view == null) {
            view = new OptionItemView(mContext);
        }
        // Selection and night mode are set before setData because setData runs refreshState, which
        // reads both.
        view.setSelected(position == selectedIndex);
        view.setNightMode(nightMode);
        view.setData(items.get(position));
        return view;
    }
}
