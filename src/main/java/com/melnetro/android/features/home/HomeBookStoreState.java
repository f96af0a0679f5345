/*
 * Home-screen tab state that shows the book store layout with no action bar and a bottom margin
 * the height of the tab bar. The layout is created in onCreateView and destroyed in onDestroy.
 * When a state started with request code 1000 returns RESULT_OK, the store is reloaded.
 */
package com.melnetro.android.features.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.features.bookstore.BookStoreLayout;
import com.melnetro.android.main.R;

/**
 * 首页书城Tab页。
 */
public class HomeBookStoreState extends ActionBarState {
    /** 书城视图。 */
    private BookStoreLayout mStoreLayout;

    @Override
    public View createView(ViewGroup container, Bundle extras) {
        // The mode is set before super.createView builds the view, so the NONE mode is already in
        // place when it runs.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, extras);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStoreLayout = new BookStoreLayout(getActivity());
        return mStoreLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running before onCreateView has created the layout.
        if (mStoreLayout != null) {
            mStoreLayout.onDestroy();
        }
    }

    @Override
    public int getCustomViewBottomMargin() {
        // The dimension resource is in pixels as a float, and the cast truncates it to an int.
        return (int) getResources().getDimension(R.dimen.tabhost_bar_height);
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        // Only the pair of request code 1000 and RESULT_OK triggers a reload. mStoreLayout is not
        // null-checked here, so this relies on onCreateView having already run.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            mStoreLayout.reloadStore();
        }
    }
}
