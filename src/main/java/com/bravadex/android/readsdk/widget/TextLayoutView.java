/*
 * Draws a CharSequence through an android.text.Layout that buildLayout creates on demand and
 * caches until invalidateLayout drops it. Text, text size, line spacing and frame changes clear
 * the cache. The next build wraps the text to the padded width, or ellipsizes it to one line in
 * single-line mode. onDraw refreshes the paint colour from a ColorStateList for the current state,
 * then places the layout vertically by gravity. Measured width is the unwrapped text width;
 * measured height is the built layout's height.
 */
package com.bravadex.android.readsdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

public class TextLayoutView extends ReadSdkBaseView {

	private final TextPaint textPaint = new TextPaint();
	private CharSequence text;
	private boolean singleLine = true;
	private float lineMultiplier = 1;
	private float lineExtra = 0;
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
	private Layout layout;
	private int maxLines = Integer.MAX_VALUE;
	private ColorStateList colorStateList;
	private int textColor;
	private int gravity = Gravity.CENTER;

	
	public TextLayoutView(Context context) {
		super(context);
		setTextSize(12);
		// This also creates the ColorStateList that updateTextColor dereferences, so it must run
		// before any attach or draw.
		setTextColor(0xFF000000);
		setBold(false);
        textPaint.setAntiAlias(true);
	}
	
	public TextPaint getTextPaint() {
		return textPaint;
	}
	
	public void setText(CharSequence text) {
		// TextUtils.equals compares content, so equal text, or null twice, neither rebuilds nor
		// repaints.
		if (!TextUtils.equals(this.text, text)) {
			this.text = text;
			invalidateLayout();
			invalidate();
		}
	}
	
	public void setBold(boolean bold) {
		textPaint.setFakeBoldText(bold);
	}

    /**
     * 设置字间距
     * @param letterSpacing 字间距
     */
    public void setLetterSpacing(float letterSpacing) {
        textPaint.setLetterSpacing(letterSpacing);
    }

	/**
	 * 让文字呈现斜体。
	 */
	public void setTextSkewX(float skewX) {
        textPaint.setTextSkewX(skewX);
    }

	public void setTypeface(Typeface typeface) {
	    if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }

    /**
	 * 设置行间距信息
	 */
	public void setLineSpacing(float spacingAdd, float spacingMultiplier) {
		// An unchanged pair keeps the cached layout.
		if (Float.compare(lineExtra, spacingAdd) != 0 || Float.compare(lineMultiplier, spacingMultiplier) != 0) {
			lineExtra = spacingAdd;
			lineMultiplier = spacingMultiplier;
			invalidateLayout();
		}
	}
	
	/**
	 * Vertical placement of the text: Gravity.CENTER (the default), TOP or BOTTOM.
	 */
	public void setGravity(int gravity) {
		// Applied on the next draw; a value other than CENTER, BOTTOM or TOP puts the text's top
		// at 0.
		this.gravity = gravity;
	}

	public int getGravity() {
		return gravity;
	}

	public void setSingleLine(boolean single) {
		singleLine = single;
	}
	
    @Override
	public int getMeasuredHeight() {
		// Builds the layout as a side effect, and gives 0 for empty text or a view narrower than
		// its padding.
		Layout layout = buildLayout();
		if (layout != null) {
			return layout.getHeight();
		} else {
			return 0;
		}
	}

	public int getLineCount() {
		Layout layout = buildLayout();
		if (layout != null) {
			return layout.getLineCount();
		} else {
			return 0;
		}
	}
	
	public void setMaxLines(int maxlines) {
		maxLines = maxlines;
	}
	
	public void setText(int resid) {
		setText(getResources().getText(resid));
	}
	
	public CharSequence getText() {
		return text;
	}
	
	public void setTextColor(int color) {
		textPaint.setColor(color);
		colorStateList = ColorStateList.valueOf(color);
		updateTextColor(getState());
	}
	
	public void setTextColor(ColorStateList colorStateList) {
		this.colorStateList = colorStateList;
		updateTextColor(getState());
	}
	
	/**
	 * 设置对齐方式
	 * @param alignment Layout.Alignment.ALIGN_NORMAL 向左
	 * 					Layout.Alignment.ALIGN_CENTER 向中
	 * 					Layout.Alignment.ALIGN_OPPOSITE 向右
	 */
	public void setAlignment(Layout.Alignment alignment) {
		this.alignment = alignment;
	}
	
	public void setTextSize(float sizeDp) {
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
	}

	public void setTextSize(int unit, float sizeValue) {
		Context c = getContext();
		// Without a context, system display metrics are used. The layout is dropped even when the
		// size turns out unchanged.
		Resources r = c == null ? Resources.getSystem() : c.getResources();
		setPaintTextSize(TypedValue.applyDimension(unit, sizeValue, r.getDisplayMetrics()));
		invalidateLayout();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateTextColor(getState());
	}

	private void setPaintTextSize(float textSize) {
		// Sizes within 1e-7 px count as equal, sparing a repaint.
		if (Math.abs(textPaint.getTextSize() - textSize) < 0.0000001) {
			return ;
		}
		textPaint.setTextSize(textSize);
		invalidate();
	}
	
	private void updateTextColor(int[] states) {
		boolean changed = false;
		// A state the list doesn't cover gives 0. The paint is touched only when the resolved
		// colour differs from the last one.
		int color = colorStateList.getColorForState(states, 0);
		if (color != textColor) {
			changed = true;
			textColor = color;
		}
		if (changed) {
			textPaint.setColor(textColor);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A changed frame can change the wrap width.
		if (changed) {
			invalidateLayout();
			invalidate();
		}
	}
	
	@Override
	public int getMeasuredWidth() {
		return measureTextWidth();
	}
	
	public int measureTextWidth() {
		if (!TextUtils.isEmpty(text)) {
			// Measures the whole text on one line, ignoring padding, wrapping and ellipsis,
			// truncated to whole pixels.
			return (int) textPaint.measureText(text.toString());
		} else {
			return 0;
		}
	}
	
	/**
	 * Shares the lock on this view with buildLayout, so a clear cannot interleave with a build.
	 */
	private synchronized void invalidateLayout() {
		layout = null;
	}
	
	public synchronized Layout buildLayout() {
		// A cached layout returns at once; empty text returns null.
		if (layout == null && !TextUtils.isEmpty(text)) {
			final int width = getWidth() - paddingLeft - paddingRight;
			// A view narrower than its padding yields null and caches nothing.
			if (width < 0)
				return layout;
			int maxlines = maxLines;
			CharSequence text = this.text;
			// Single-line mode ellipsizes to the width first and caps lines at 1, overriding
			// maxLines.
			if (singleLine) {
				text = android.text.TextUtils.ellipsize(this.text, textPaint, width, TextUtils.TruncateAt.END);
				maxlines = 1;
			}
			layout = TextLayoutFactory.createLayout(text, 0, text.length(), textPaint, width, alignment, lineMultiplier, lineExtra, false, TextUtils.TruncateAt.END, width, maxlines);
		}
		return layout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(text)) {
			updateTextColor(getState());
			final Layout layout = buildLayout();
			if (layout == null) {
				return ;
			}
			int top = layout.getLineTop(0);
			int height = getHeight() - paddingBottom - paddingTop;
			int gravity = getGravity();
			if (gravity == Gravity.CENTER) {
				// Half the spare height is added, clamped at 0 so overflowing text starts at the
				// top; e.g. height 100 and layout 40 add 30, and BOTTOM would add 60.
				top += Math.max(0, (height - layout.getHeight()) / 2);
			} else if (gravity == Gravity.BOTTOM) {
				top += Math.max(0, height - layout.getHeight());
			} else if (gravity == Gravity.TOP) {
			} else {
				top = 0;
			}
			canvas.save();
			canvas.translate(paddingLeft, top);
			layout.draw(canvas, null, null, 0);
			canvas.restore();
		}
	}
	
	@Override
	public String toString() {
		return "text: " + text + ", " + super.toString();
	}
}
