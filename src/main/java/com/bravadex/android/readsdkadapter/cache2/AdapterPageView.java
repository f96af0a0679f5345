/*
 * Bridges a reader SDK page to an image loader. drawPage has the loader build layouts for a
 * composed page onto this view, then draws the clipped result into the caller's bitmap. The
 * constructor registers the view for settings changes, and each change hands every
 * ScalableImageView child back to the loader for recycling. create wraps a new instance in a
 * PageFeature so it can be installed as a reader feature.
 */
package com.bravadex.android.readsdkadapter.cache2;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.BasePageView;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;
import com.bravadex.android.readsdk.widget.ScalableImageView;
import com.bravadex.android.readsdkadapter.cache.PageImageLoader;

public class AdapterPageView extends BasePageView implements SettingsListener {
    private Context mContext;
    private ReaderSdk sdkView;
    private PageImageLoader drawableAdapter;

    public static ReaderFeature create(ReaderSdk view, PageImageLoader imageLoader) {
        return new PageFeature(view, new AdapterPageView(view, imageLoader));
    }

    public AdapterPageView(ReaderSdk sdkView, PageImageLoader drawableAdapter) {
        super(sdkView);
        this.sdkView = sdkView;
        mContext = sdkView.getContext();
        this.drawableAdapter = drawableAdapter;
        sdkView.addSettingsListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Bounds start at the origin and span the new width and height.
        setBounds(0, 0, w, h);
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap targetBitmap) {
        // Pages not yet composed are skipped, and the target bitmap is left untouched.
        if (!markInfo.isComposed()) {
            return;
        }
        // Layouts must be rendered onto this view before drawClipped, so the bitmap shows the
        // current page.
        drawableAdapter.renderLayouts(mContext, markInfo, this);
        drawClipped(targetBitmap);
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                ReadSdkBaseView childAt = getChildView(i);
                // Only image children are recycled; other child views are left as they are.
                if (childAt instanceof ScalableImageView) {
                    drawableAdapter.recycleImage((ScalableImageView) childAt);
                }
            }
        }
    }
}
