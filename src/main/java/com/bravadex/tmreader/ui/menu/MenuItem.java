/*
 * Holds one menu entry: its id, title, icons for normal and night mode, tint settings, enabled,
 * checked and visibility flags, an ordering index and the click listener that BasePopupMenu
 * installs when the item is added. Icons given as resource ids are loaded lazily on the first get
 * and cached as drawables. An item can carry a custom view instead, and setEnabled keeps that
 * view's enabled state in step.
 */
package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class MenuItem {
	
	public interface OnItemClickListener{
		void onItemClick(MenuItem item);
	}

	protected Context mContext;
	
	/**
	 * Ordering key read by BasePopupMenu.findInsertIndex; the default of -1 means the item is
	 * appended after the existing ones.
	 */
	protected int mIndex = -1;
	
	/**
	 * Used by BasePopupMenu.indexOfItemId and findItemById. Uniqueness is not checked, and lookups
	 * return the first match.
	 */
	protected final int mId;
	
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean checked = false;
	protected boolean inverted = false;
	
	protected OnItemClickListener clickListener;
	/**
	 * Read by the click wrapper in BasePopupMenu.addItem; when it is false, a click leaves the
	 * menu open.
	 */
	protected boolean closeOnClick = true;
	protected boolean keepOpen = false;
	protected CharSequence title;
	protected int itemStyle;
	protected int iconRes = 0;
	protected int nightIconRes = 0;
	protected int tintRes = 0;
    protected Drawable icon;
    protected Drawable nightIcon;
    private View customView;

    /**
     * The row view bound to this item, if the menu view stores one through setView.
     */
    private View mView;

	protected ColorStateList tintList = null;
	protected ColorStateList nightTintList = null;

    private BasePopupMenu owner;
    private boolean highlighted = false;

    private int sortOrder;
	
	public MenuItem(Context context, int id, CharSequence title){
		mContext = context;
		mId = id;
		this.title = title;
	}
	
    public MenuItem(Context context, int id, CharSequence title, int icon) {
        mContext = context;
        mId = id;
        this.title = title;
        iconRes = icon;
    }

    public MenuItem(Context context, int id, View customView){
        mContext = context;
        mId = id;
        this.customView = customView;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOwner(BasePopupMenu owner){
        this.owner = owner;
    }

	public int getItemId(){
		return mId;
	}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if(customView!=null){
            customView.setEnabled(enabled);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean shouldCloseOnClick() {
        return closeOnClick;
    }

    public Drawable getIcon() {
        if (icon != null) {
            return icon;
        }
        if (iconRes != 0) {
            // The drawable is loaded once with the item's context and the id is then cleared, so
            // later calls return the cached drawable. A resource id of 0 means no icon, and the
            // method returns null.
            icon = ContextCompat.getDrawable(mContext, iconRes);
            iconRes = 0;
        }
        return icon;
    }

    public MenuItem setIcon(Drawable icon) {
        // Clearing the id keeps a later getIcon call from replacing this drawable with the
        // resource.
        iconRes = 0;
        this.icon = icon;
        return this;
    }

    public Drawable getNightIcon() {
        if (nightIcon != null) {
            return nightIcon;
        }
        if (nightIconRes != 0) {
            // Uses the same lazy load as getIcon. MenuItemAdapter calls this in night mode and
            // hides the icon view when it returns null.
            nightIcon = ContextCompat.getDrawable(mContext, nightIconRes);
            nightIconRes = 0;
        }
        return nightIcon;
    }

	public void setTintRes(int tintRes) {
        this.tintRes = tintRes;
    }

    public void setTintList(ColorStateList tint){
        tintList = tint;
    }

    public int getTintRes() {
        return tintRes;
    }

    public ColorStateList getTintList() {
        return tintList;
    }

    public ColorStateList getNightTintList() {
        return nightTintList;
    }

	public int getItemStyle() {
		return itemStyle;
	}

    public int getSortOrder() {
        return sortOrder;
    }
	
	public OnItemClickListener getClickListener(){
		return clickListener;
	}

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    public MenuItem setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
        return this;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public View getCustomView() {
        return customView;
    }
}
