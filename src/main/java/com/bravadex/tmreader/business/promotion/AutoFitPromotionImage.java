/*
 * Promotion ImageView whose measuring uses sizes computed once from the screen at construction:
 * 83% of the screen width, and a height 1.5 times that width. onMeasure puts those sizes into the
 * measure specs while keeping the modes the parent passed.
 */
package com.bravadex.tmreader.business.promotion;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnetro.android.utils.ScreenUtils;

public class AutoFitPromotionImage extends AppCompatImageView {

	private int imageWidth;
	private int imageHeight;
	private int screenWidth;
	private int screenHeight;

	public AutoFitPromotionImage(Context context) {
		super(context);
		init(context);
	}

	public AutoFitPromotionImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoFitPromotionImage(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Rect rect = ScreenUtils.getScreenRect(context);
		screenWidth = rect.width();
		screenHeight = rect.height();
		// E.g. a 1080-pixel-wide screen gives 896 wide (896.4 truncated) and 896 / 2 * 3 = 1344
		// high.
		imageWidth = (int)(screenWidth * 0.83f);
		imageHeight = (int) ((imageWidth / 2.0f) * 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(imageWidth, wMode),
				MeasureSpec.makeMeasureSpec(imageHeight, hMode)
		);
	}
}
