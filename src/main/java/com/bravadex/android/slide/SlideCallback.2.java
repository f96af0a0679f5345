package com.bravadex.android.slide;

import android.view.View;

/**
 * 侧滑的回调
 *
 */
public interface SlideCallback {

    /**
     * 重置侧滑状态
     */
    void onSlideReset();

    /**
     * 侧滑状态改变
     *
     * @param slideView   侧滑View
     * @param slideResult 侧滑的状态:是否完成
     */
    void onSlideStateChanged(final View slideView, boolean slideResult);

    /**
     * 侧滑的过程监听
     *
     * @param slideView 侧滑view
     * @param percent   当前侧滑的百分比
     */
    void onSlideOffset(final View slideView, float percent);
}
