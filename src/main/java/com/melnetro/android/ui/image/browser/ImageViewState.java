/*
 * Holds a scale, a centre point and an orientation value, keeping the centre as two plain floats
 * so the whole state is Serializable.
 */
package com.melnetro.android.ui.image.browser;

import android.graphics.PointF;

import java.io.Serializable;

public class ImageViewState implements Serializable {

	private float scale;

	private float centerX;

	private float centerY;

	private int orientation;

	public ImageViewState(float scale, PointF center, int orientation) {
		this.scale = scale;
		this.centerX = center.x;
		this.centerY = center.y;
		this.orientation = orientation;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Builds a new PointF on each call, so changing the returned point does not alter this state.
	 */
	public PointF getScaleCenter() {
		return new PointF(centerX, centerY);
	}

	public int getOrientation() {
		return orientation;
	}
	
}
