/*
 * Feature wrapper for a BasePageView: the view serves as the page listener, and a
 * PageGestureListener built on the same view receives gestures, so drawing and gestures reach one
 * object.
 */
package com.bravadex.android.readsdk.feature.page;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.PageEventListener;

/**
 * 描述页面像素的特性。
 */
public class PageFeature extends AbstractFeature {
    private BasePageView pageView;
    private PageGestureListener touchHandler;

    public PageFeature(ReaderSdk host, BasePageView pageView) {
        super(host);
        this.pageView = pageView;
        touchHandler = new PageGestureListener(pageView);
    }

    @Override
    public PageEventListener getPageListener() {
        return pageView;
    }

    @Override
    public GestureListener getGestureListener() {
        return touchHandler;
    }
}
