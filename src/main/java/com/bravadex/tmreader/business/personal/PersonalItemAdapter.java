/*
 * Backs the personal page list with a caller-supplied ItemInfo list and picks one of two row views
 * per item. setList must be called before the list is shown. getCount and getItem read the list on
 * every call. getView reuses a convertView that is already an ItemView; otherwise it builds a
 * WelfareItemView for WELFARE items and a PersonalItemView for the rest, then passes the item in
 * through setData.
 */
package com.bravadex.tmreader.business.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PersonalItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference. Changes the caller makes to it show on the next getCount, but
     * nothing here calls notifyDataSetChanged.
     */
    private List<ItemInfo> mList;

    public PersonalItemAdapter(Context context) {
        mContext = context;
    }

    public List<ItemInfo> getList() {
        return mList;
    }

    public void setList(List<ItemInfo> dataList) {
        mList = dataList;
    }


    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for WELFARE rows and 0 for all others. These values must stay inside the count
        // of 2 from getViewTypeCount so ListView keeps a separate recycle pool for each kind.
        int itemViewType = 0;
        ItemInfo itemInfo = mList.get(position);
        if (itemInfo.getType() == ItemInfo.ItemType.WELFARE) {
            itemViewType = 1;
        }
        return itemViewType;
    }

    @Override
    public boolean isEnabled(int position) {
        if (mList == null) {
            return false;
        }
        ItemInfo itemInfo = mList.get(position);
        // A row with a non-empty hint is never clickable; a row without one falls back to
        // BaseAdapter's default.
        if (TextUtils.isEmpty(itemInfo.getHint())) {
            return super.isEnabled(position);
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemInfo itemInfo = (ItemInfo) getItem(position);

        // A recycled view is reused without checking its subclass, because ListView hands back
        // only views from the pool of the same view type.
        if (convertView == null || !(convertView instanceof ItemView)) {
            if (itemInfo.getType() == ItemInfo.ItemType.WELFARE) {
                convertView = new WelfareItemView(mContext);
            } else {
                convertView = new PersonalItemView(mContext);
            }
        }

        if (convertView instanceof ItemView) {
            ((ItemView) convertView).setData(itemInfo);
        }
        return convertView;
    }
}
