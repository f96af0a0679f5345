/*
 * Backs a list of developer info rows. Callers append InfoItem entries, and each row is a
 * DevelopItemView bound to the item's combined title and content text, its description, and its
 * checked and clickable flags. Items keep insertion order, and the list index doubles as the item
 * id.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

class InfoListAdapter extends BaseAdapter {

    /**
     * Holder for one row, with fields set only through the constructors. Unless the six-argument
     * form is used, desc is null, both flags are false, and id is 0 when not given.
     */
    static class InfoItem {
        String title;
        String content;
        String desc;
        int id;

        boolean checked;
        boolean clickable;

        InfoItem(String title, String content) {
            this.title = title;
            this.content = content;
        }

        InfoItem(String title, String content, int id) {
            this.title = title;
            this.content = content;
            this.id = id;
        }

        InfoItem(String title, String content, String desc, int id, boolean checked, boolean clickable) {
            this.title = title;
            this.content = content;
            this.desc = desc;
            this.checked = checked;
            this.clickable = clickable;
            this.id = id;
        }

        @Override
        public String toString() {
            // The title part comes from ParseUtils.firstNotEmpty with an empty fallback. A null
            // content drops the full-width colon, so content "1.0" appends "：1.0" and null appends
            // nothing.
            return ParseUtils.firstNotEmpty(title, "") + (content == null ? "" : "：" + content);
        }

    }

    private List<InfoItem> items = new ArrayList<InfoItem>();
    private final Context mContext;

    InfoListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A list already on screen reflects the new item only after notifyDataSetChanged is called.
     */
    public void addItem(InfoItem infoItem) {
        items.add(infoItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public InfoItem getItemAt(int position) {
        // Out-of-range positions return null instead of throwing, and getView then leaves the row
        // unbound.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoItem infoItem = getItemAt(position);

        View result = convertView;
        // Recycled rows are reused as they are; new rows are full width and fixed at 50dp tall.
        // The cast below expects every row view to have come from this branch.
        if (null == result) {
            DevelopItemView view = new DevelopItemView(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    CommonUtils.dip2px(mContext, 50)));
            result = view;
        }

        if (null != infoItem) {
            ((DevelopItemView) result).bind(infoItem.toString(), infoItem.desc, infoItem.checked,
                    infoItem.clickable);
        }

        return result;
    }
}
