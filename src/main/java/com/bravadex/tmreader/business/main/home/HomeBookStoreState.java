/*
 * Book-store tab of the home screen. It shows a `BookStoreLayout` with no action bar, a dark
 * transparent status bar and a bottom margin the height of the tab bar. It forwards destroy to the
 * layout and reloads the store page when a result for request code 1000 comes back OK.
 */
package com.bravadex.tmreader.business.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.bookstore.BookStoreLayout;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.melnetro.android.main.R;

public class HomeBookStoreState extends AbstractActionBarState {
    private BookStoreLayout mStoreLayout;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // Set before `super.createView` so the mode is in place when the base builds the view.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStoreLayout = new BookStoreLayout(getActivity());
        return mStoreLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mStoreLayout != null){
            // The layout gets its own teardown after the base state's `onDestroy`.
            mStoreLayout.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    }

    @Override
    public int getCustomViewBottomMargin() {
        // The margin equals the tab bar height, so the content ends above the tab bar.
        return (int)getResources().getDimension(R.dimen.tabhost_bar_height);
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        // Only request code 1000 with `RESULT_OK` reloads. `mStoreLayout` must already exist,
        // which holds once `onCreateView` has run.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            mStoreLayout.reloadPage();
        }
    }
}
