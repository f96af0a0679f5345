/*
 * Binds MenuItems into rows inflated from menu_item_layout for a ListView, showing the title, the
 * enabled state, a checkmark for checked items and the item icon. A night-mode flag switches every
 * row between the two background resources, the night or normal icon, and the two text colors
 * passed to setStyle. After setData or setNightMode the owner must call notifyDataSetChanged or
 * notifyDataSetInvalidated, as OverflowMenuView does.
 */
package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.lib.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
	private List<MenuItem> items;
	private int itemBackgroundRes = 0;
	private int nightItemBackgroundRes = 0;
	private ColorStateList textColor;
	private ColorStateList nightTextColor;
	private boolean nightMode = false;
	private Context mContext;
	
	public MenuItemAdapter(Context context){
		this.items = new ArrayList<MenuItem>();
		mContext = context;
	}

	public void setStyle(int itemBackgroundRes,
			ColorStateList textColor, int nightItemBackgroundRes,
			ColorStateList nightTextColor) {
		this.itemBackgroundRes = itemBackgroundRes;
		this.textColor = textColor;
		this.nightItemBackgroundRes = nightItemBackgroundRes;
		this.nightTextColor = nightTextColor;
	}
	
	public void setData(List<MenuItem> data){
		// A null list leaves the current rows untouched. The entries are copied, so later changes
		// to the caller's list appear only after another setData.
		if(data != null){
			items.clear();
			items.addAll(data);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so clicks are resolved by position through getItem, not by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every attribute below except text color is set on each bind,
		// so a row does not keep a previous item's icon, checkmark or enabled state.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item_layout, parent, false);
		}
		
		MenuItem item = items.get(position);
		
		TextView tv = (TextView)convertView.findViewById(R.id.menu_item_text);
		ImageView iv = (ImageView) convertView.findViewById(R.id.menu_item_icon);
		tv.setText(item.getTitle());
		tv.setEnabled(item.isEnabled());
		convertView.setEnabled(item.isEnabled());
		convertView.findViewById(R.id.menu_item_selected_icon).setVisibility(
				item.isChecked() ? View.VISIBLE : View.GONE);

		if (nightMode) {
			// A resource id of 0 here removes the row background.
			convertView.setBackgroundResource(nightItemBackgroundRes);
            if (item.getNightIcon() == null) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setImageDrawable(item.getNightIcon());
                iv.setVisibility(View.VISIBLE);
            }
            if (nightTextColor != null) {
                tv.setTextColor(nightTextColor);
            }
        } else {
            //正常菜单
			convertView.setBackgroundResource(itemBackgroundRes);
            if(item.getIcon() == null){
                iv.setVisibility(View.GONE);
            }else{
                iv.setImageDrawable(item.getIcon());
                iv.setVisibility(View.VISIBLE);
            }
            if(textColor != null){
                tv.setTextColor(textColor);
            }
		}

		return convertView;
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}
}
