/*
 * Shows purchase history as two pager tabs on top of BaseViewPagerActivity, which takes its pages
 * from getViewPagerInfos. Each page pairs an id and a title with a BrowserState built by one of
 * the nested classes. Those classes are configured entirely in their constructors, so each page is
 * ready as soon as the list is built.
 */
package com.bravadex.tmreader.business.personal;

import android.os.Bundle;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.common.browser.BrowserState;
import com.bravadex.tmreader.common.framework.page.BaseViewPagerActivity;
import com.bravadex.tmreader.common.framework.page.BaseViewPagerState;
import com.bravadex.tmreader.common.api.APIConstants;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryActivity extends BaseViewPagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the full-screen flag is already in place when the base
        // class builds its content view under the action bar.
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public List<BaseViewPagerState.ViewPagerInfo> getViewPagerInfos() {
        // A new list and new page states are built on every call, so no state is shared between
        // calls.
        List<BaseViewPagerState.ViewPagerInfo> viewPagerInfos = new ArrayList<>();
        BaseViewPagerState.ViewPagerInfo tbPurchaseHistoryState = new BaseViewPagerState.ViewPagerInfo("1", "淘宝阅读",
                new MelneTroPurchaseHistoryState());
        BaseViewPagerState.ViewPagerInfo tmPurchaseHistoryState = new BaseViewPagerState.ViewPagerInfo("2", "天猫电子书",
                new TMallPurchaseHistoryState());

        // Pages are added in id order, "1" then "2", and the base class receives them in this list
        // order.
        viewPagerInfos.add(tbPurchaseHistoryState);
        viewPagerInfos.add(tmPurchaseHistoryState);
        return viewPagerInfos;
    }

    /**
     * Both page states hide their own action bar and open the URL from
     * APIConstants.getPurchaseHistoryUrl().
     */
    private static class MelneTroPurchaseHistoryState extends BrowserState {

        /**
         * Configured in the constructor, so the mode and URL are already set before the base class
         * uses this state.
         */
        MelneTroPurchaseHistoryState() {
            setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
            setInitUrl(APIConstants.getPurchaseHistoryUrl());
        }
    }

    private static class TMallPurchaseHistoryState extends BrowserState {

        /**
         * Matches the setup of the other nested state; only the class differs, so each tab gets
         * its own BrowserState instance.
         */
        TMallPurchaseHistoryState() {
            setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
            setInitUrl(APIConstants.getPurchaseHistoryUrl());
        }
    }
}
