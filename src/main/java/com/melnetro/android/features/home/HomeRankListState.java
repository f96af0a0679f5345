/*
 * Home-screen tab that shows the rank list as a browser page. It has a titled action bar with the
 * left zone hidden and no shadow.
 */
package com.melnetro.android.features.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.config.AppUrls;
import com.melnetro.android.core.browser.BrowserState;
import com.melnetro.android.main.R;

/**
 * 首页榜单Tab页。
 */
public class HomeRankListState extends BrowserState {

    public HomeRankListState() {
        // The URL is set in the constructor, so it is in place before createView runs.
        setInitUrl(AppUrls.getRankListUrl());
    }

    @Override
    public View createView(ViewGroup container, Bundle extras) {
        // This is set before super.createView so the base class builds the view with it.
        setContentViewFullScreen(false);
        View view = super.createView(container, extras);
        ActionBar bar = getBdActionBar();
        // The bar may be null. The title, left zone and shadow are only changed when it exists.
        if (bar != null) {
            bar.setTitle(R.string.tab_title_ranklist);
            bar.setLeftZoneVisible(false);
            setActionBarShadowAlpha(0f);
        }
        return view;
    }

    @Override
    public int getCustomViewBottomMargin() {
        return (int) getResources().getDimension(R.dimen.tabhost_bar_height);
    }
}
