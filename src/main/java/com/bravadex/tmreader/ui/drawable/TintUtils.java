/*
 * Tints view backgrounds, ImageView images, TextView compound drawables and bare drawables. Each
 * method takes a color int, a color resource or a ColorStateList resource and turns it into a
 * ColorStateList. On API 22 and up the platform tint calls are used. Below that level,
 * tintDrawable mutates the drawable and wraps it in TintDrawableWrapper, and the view is given the
 * wrapper in place of its own drawable. Resource ids are resolved through BaseApplication's
 * application context.
 */
package com.bravadex.tmreader.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.app.BaseApplication;

/**
 * {@link TextView} compound drawable 改变颜色
 *
 */
public class TintUtils {
	/**
	 * 设置背景着色
	 * @param view
	 * @param tintResId
	 */
	public static void setBackgroundTintRes(View view, int tintResId) {
		setBackgroundTintColor(view, ContextCompat.getColor(BaseApplication.getAppContext(), tintResId));
	}
	
	public static void setBackgroundTintColor(View view, int color) {
		setBackgroundTint(view, ColorStateList.valueOf(color));
	}

	public static void setBackgroundTintListRes(View view, int tintResId) {
		setBackgroundTint(view, ContextCompat.getColorStateList(BaseApplication.getAppContext(), tintResId));
	}
	
	public static void setBackgroundTint(View view, ColorStateList tint) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			view.setBackgroundTintList(tint);
		} else {
			Drawable bg = view.getBackground();
			// Below API 22 the background is replaced rather than tinted in place; a view with no
			// background gets a white ColorDrawable that the tint turns into a solid fill.
			view.setBackground(tintDrawable(bg, tint));
		}
	}
	
	public static void setImageTintRes(ImageView view, int tintResId) {
		setImageTintColor(view, ContextCompat.getColor(BaseApplication.getAppContext(), tintResId));
	}
	
	public static void setImageTintColor(ImageView view, int tintColor) {
		setImageTint(view, ColorStateList.valueOf(tintColor));
	}

	public static void setImageTintListRes(ImageView view, int tintResId) {
		setImageTint(view, ContextCompat.getColorStateList(BaseApplication.getAppContext(), tintResId));
	}
	
	public static void setImageTint(ImageView view, ColorStateList tint) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			view.setImageTintList(tint);
		} else {
			Drawable bg = view.getDrawable();
			// A null image is handled the same way and becomes a tinted white ColorDrawable.
			view.setImageDrawable(tintDrawable(bg, tint));
		}
	}
	
	public static Drawable tintDrawableColor(Drawable drawable, int tintColor) {
		return tintDrawable(drawable, ColorStateList.valueOf(tintColor));
	}

	public static Drawable getTintedDrawableRes(int drawableResId, int tintResId) {
		return tintDrawableRes(ContextCompat.getDrawable(BaseApplication.getAppContext(), drawableResId), tintResId);
	}

	public static Drawable tintDrawableRes(Drawable drawable, int tintResId) {
		return tintDrawable(drawable, ContextCompat.getColorStateList(BaseApplication.getAppContext(), tintResId));
	}

	public static Drawable tintDrawable(Drawable source, ColorStateList tintColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			// A null source becomes white, so the tint alone decides the resulting color.
			Drawable output = source == null ? new ColorDrawable(Color.WHITE) : source;
			// mutate detaches the drawable from state it shares with other drawables loaded from
			// the same resource, so tinting this one does not recolor the others.
			output = (output.mutate());
			DrawableCompat.setTintList(output, tintColor);
			return output;
		} else {
			 Drawable output = source == null ? new ColorDrawable(Color.WHITE) : source;
		     output = (output.mutate());
		     TintDrawableWrapper tdw = null;
		     // Drawable.mutate returns the same object for a wrapper, so a drawable that is
		     // already wrapped is retinted instead of being wrapped a second time.
		     if(output instanceof TintDrawableWrapper){
		    	 tdw = ((TintDrawableWrapper)output);
		     }else{
		    	 tdw = new TintDrawableWrapper(output);
		     }
		     tdw.setTintList(tintColor);
		     return tdw;
		}
	}

	/**
	 * TextView上下左右指定颜色
	 * @param textView
	 * @param tintResId
	 */
	public static void setCompoundDrawablesTintRes(TextView textView, int tintResId) {
		setCompoundDrawablesTint(textView, ContextCompat.getColorStateList(BaseApplication.getAppContext(), tintResId));
	}

	/**
	 * TextView上下左右指定颜色
	 * @param textView
	 * @param tintColor
	 */
	public static void setCompoundDrawablesTint(TextView textView, ColorStateList tintColor) {
		// Compound drawable tint needs API 23, one level above the check the other methods use.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			textView.setCompoundDrawableTintList(tintColor);
		} else {
			// The array holds the left, top, right and bottom drawables in that order, which
			// matches the four arguments passed back below; null slots stay null.
			Drawable[] compoundDrawables = textView.getCompoundDrawables();
			Drawable[] tintedCompoundDrawables = new Drawable[compoundDrawables.length];
			boolean found = false;
			for (int i = 0; i < compoundDrawables.length; i++) {
				if (compoundDrawables[i] != null) {
					found = true;
					tintedCompoundDrawables[i] = tintDrawable(compoundDrawables[i], tintColor);
				}
			}

			// When no compound drawable exists, nothing is reassigned. Otherwise
			// setCompoundDrawablesWithIntrinsicBounds sizes each drawable from its intrinsic width
			// and height, which the wrapper forwards from the inner drawable.
			if (found) {
				textView.setCompoundDrawablesWithIntrinsicBounds(tintedCompoundDrawables[0],
						tintedCompoundDrawables[1], tintedCompoundDrawables[2], tintedCompoundDrawables[3]);
			}
		}
	}

}
