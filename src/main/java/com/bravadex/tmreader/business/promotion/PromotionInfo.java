/*
 * Carries a promotion's image URL and link URL; PromotionDialog fills in the bitmap after the
 * image loads.
 */
package com.bravadex.tmreader.business.promotion;

import android.graphics.Bitmap;

public class PromotionInfo {
	String imageUrl;
	String linkUrl;
	Bitmap bitmap;

	public PromotionInfo(String imageUrl, String linkUrl){
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
	}
}
