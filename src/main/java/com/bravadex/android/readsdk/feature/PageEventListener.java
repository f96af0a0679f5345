/*
 * Page callbacks that a feature hands out through getPageListener: a size change, drawing into a
 * page's content bitmap, and the recycling of a page identified by its MarkInfo.
 */
package com.bravadex.android.readsdk.feature;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.content.MarkInfo;

public interface PageEventListener {

    void onSizeChanged(int width, int height);

    void drawPage(MarkInfo mark, Bitmap contentBitmap);

    void onPageDrawn(MarkInfo mark, Bitmap contentBitmap);

    void onPageRecycled(MarkInfo markInfo);
}
