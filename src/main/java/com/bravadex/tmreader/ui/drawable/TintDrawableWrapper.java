/*
 * Wraps another drawable and recolors it from a ColorStateList by putting a SRC_IN color filter on
 * the inner drawable whenever the state changes, which is what TintUtils uses below API 22.
 * Drawing, bounds, alpha, opacity and intrinsic size are passed straight to the inner drawable.
 * The wrapper registers itself as the inner drawable's callback, so invalidations and scheduled
 * frames reach the host view with the wrapper as their source. A tint given to the constructor
 * takes effect only on the first state change, while setTintList applies it at once.
 */
package com.bravadex.tmreader.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TintDrawableWrapper extends Drawable implements Drawable.Callback{
	private Drawable drawable;
	private ColorStateList tintList;
	public TintDrawableWrapper(Drawable d){
		this(d, null);
	}
	public TintDrawableWrapper(Drawable d, ColorStateList tint){
		drawable = d;
		tintList = tint;
		// Lets invalidateDrawable and the scheduling methods below receive the inner drawable as
		// who; without it, redraws the inner drawable requests would not reach the host view.
		drawable.setCallback(this);
	}
	
	public void setTintList(ColorStateList tint){
		tintList = tint;
		update();
	}
	
	private void update(){
		// Reapplies the tint for the current state, for example right after setTintList, without
		// waiting for the view to push a new state.
		onStateChange(getState());
	}
	
	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
		super.setBounds(left, top, right, bottom);
	}
	@Override
	protected void onBoundsChange(Rect bounds) {
		// super.setBounds gets the same rect, sees no change and does not call onBoundsChange
		// again, so this round trip only forwards the bounds to the inner drawable.
		setBounds(bounds);
	}
	@Override
	public void setChangingConfigurations(int configs) {
		drawable.setChangingConfigurations(configs);
		super.setChangingConfigurations(configs);
	}
	@Override
	public void setFilterBitmap(boolean filter) {
		drawable.setFilterBitmap(filter);
		super.setFilterBitmap(filter);
	}
	@Override
	public boolean isStateful() {
		// Only a stateful tint list makes the view push state changes; a single-color list is
		// still applied once through setTintList.
		return tintList == null ? false : tintList.isStateful();
	}
	@Override
	protected boolean onStateChange(int[] stateSet) {
		if(tintList == null){
			return false;
		}
		
		drawable.setState(stateSet);
		int color = tintList.getColorForState(stateSet, tintList.getDefaultColor());
		// SRC_IN keeps the inner drawable's alpha and replaces its color. With a list mapping
		// pressed to red and a gray default, a pressed state turns every opaque pixel of the icon
		// red, and any other state turns them gray.
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		
		if(getCallback() != null){
			getCallback().invalidateDrawable(this);
		}
		
		return true;
	}
	@Override
	public void jumpToCurrentState() {
		super.jumpToCurrentState();
		drawable.jumpToCurrentState();
	}
	@Override
	public Drawable getCurrent() {
		return drawable.getCurrent();
	}
	
	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}
	@Override
	public void setColorFilter(ColorFilter cf) {
		// A filter set here replaces the tint filter until the next onStateChange puts the tint
		// back.
		drawable.setColorFilter(cf);
	}
	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}
	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}
	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}
	
	@Override
	public void invalidateDrawable(Drawable who) {
		if(who == drawable && getCallback() != null){
			getCallback().invalidateDrawable(this);
		}
	}
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		if(who == drawable && getCallback() != null){
			getCallback().scheduleDrawable(this, what, when);
		}
	}
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		if(who == drawable && getCallback() != null){
			getCallback().unscheduleDrawable(this, what);
		}
	}
	
}
