/*
 * Abstract PagerAdapter base that keeps one ViewRecycler per int view type, and data objects, in
 * SparseArrays. Recycling starts off, and currentType starts at -1.
 */
package com.melnetro.android.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;

import com.melnetro.android.AppConfig;

/**
 * 多类型的ViewPager Adapter
 *
 */
public abstract class MultiTypePageAdapterImpl extends PagerAdapter {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private SparseArray<ViewRecycler<Object>> typedViews = new SparseArray<>();
    private SparseArray<Object> data = new SparseArray<>();
    private boolean recycleEnabled = false;

    private int currentType = -1;
}
