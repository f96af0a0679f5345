package com.bravadex.android.ui.common.viewpager;

/**
 * A page view that frees what it shows when the pager lets it go.
 */
public interface Recyclable {

    void recycle();
}
