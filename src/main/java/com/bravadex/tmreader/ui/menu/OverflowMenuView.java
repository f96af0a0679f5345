/*
 * Shows menu items as a ListView without dividers, backed by MenuItemAdapter, inside a frame whose
 * background image switches with night mode. A click on an enabled row goes to the listener that
 * BasePopupMenu.addItem installed on that item. setNightMode restyles both the frame and every
 * row. The class implements MenuSetChangedListener so that BasePopupMenu.updateItem can refresh
 * the rows.
 */
package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnetro.android.lib.R;

import java.util.List;

public class OverflowMenuView extends MenuView implements BasePopupMenu.MenuSetChangedListener {
	private ListView mListView;
	private MenuItemAdapter adapter;

	private int itemBackgroundRes;
	private ColorStateList textColor;
	private int nightItemBackgroundRes;
	private ColorStateList nightTextColor;

	private boolean nightMode;

	public OverflowMenuView(Context context){
		super(context);
		itemBackgroundRes = R.drawable.menu_item_bg_selector;
		nightItemBackgroundRes = R.drawable.menu_item_night_bg_selector;
		// init reads nightMode and the two background ids, so they have to be set before it runs.
		nightMode = false;

		init(context);
	}

	private void init(Context context) {
		textColor = ContextCompat.getColorStateList(context, R.color.cl_menu_item_color);
		nightTextColor = ContextCompat.getColorStateList(context, R.color.cl_menu_item_night_color);

		adapter = new MenuItemAdapter(getContext());
		adapter.setNightMode(isNightMode());
		adapter.setStyle(itemBackgroundRes, textColor, nightItemBackgroundRes, nightTextColor);

		mListView = new ListView(context);
		mListView.setAdapter(adapter);
		mListView.setDividerHeight(0);
		// A transparent selector hides the list's own highlight; each row instead gets its
		// background from the adapter.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				MenuItem item = (MenuItem) adapter.getItem(index);
				// Clicks on disabled items are ignored here, which matches the disabled state the
				// adapter gives their rows.
				if (item != null && item.isEnabled()) {
					dispatchItemClick(item);
				}
			}
		});

		
		addView(mListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));

		applyBackground();
	}

	private void applyBackground(){
		if(nightMode){
			setBackgroundResource(R.drawable.img_overflow_menu_night_bg);
		}else{
			setBackgroundResource(R.drawable.img_overflow_menu_bg);
		}
	}

	@Override
	public void setItemBackground(int background) {
		itemBackgroundRes = background;
    }

	public void setNightMode(boolean nightMode){
		this.nightMode = nightMode;
		applyBackground();
		if(adapter != null){
			adapter.setNightMode(this.nightMode);
			// Makes the list rebind its rows so each one picks up the new mode's background, icon
			// and text color.
			adapter.notifyDataSetInvalidated();
		}
	}
	
	public boolean isNightMode(){
		return nightMode;
	}
	
	@Override
	public void setItems(List<MenuItem> items){
		// setData ignores null, so a null list leaves the current rows in place.
		adapter.setData(items);
		adapter.notifyDataSetChanged();
	}
	
	private void dispatchItemClick(MenuItem item){
		MenuItem.OnItemClickListener clickListener = item.getClickListener();
		if(clickListener != null){
			clickListener.onItemClick(item);
		}
	}

	@Override
	public void onItemChanged(MenuItem item) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
