/*
 * Rank-list tab built as a browser page for `APIConstants.getRankUrl()`. It is not full-screen,
 * and its action bar shows the rank-list title with no left zone and no shadow. It uses the same
 * dark transparent status bar and tab bar bottom margin as the other home tabs.
 */
package com.bravadex.tmreader.business.main.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserState;
import com.melnetro.android.main.R;

public class HomeRankListState extends BrowserState {

    public HomeRankListState() {
        // Set in the constructor, so the URL is in place before `createView` runs.
        setInitUrl(APIConstants.getRankUrl());
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // Set before `super.createView` so the base builds the view in non-full-screen layout.
        setContentViewFullScreen(false);
        View createView = super.createView(container, savedInstanceState);

        ActionBar actionBar = getBdActionBar();
        // The title, the hidden left zone and the zero shadow alpha are applied only when the base
        // provides an action bar.
        if (actionBar != null) {
            actionBar.setTitle(R.string.tab_title_ranklist);
            actionBar.setLeftZoneVisible(false);
            setActionBarShadowAlpha(0);
        }
        return createView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    }

    @Override
    public int getCustomViewBottomMargin() {
        return (int)getResources().getDimension(R.dimen.tabhost_bar_height);

    }
}
