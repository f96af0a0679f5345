/*
 * Home tab built on the native `PersonalView`, shown with no action bar, a dark transparent status
 * bar and a bottom margin the height of the tab bar. The view's `onCreate` runs as soon as it is
 * built. Resume, pause and destroy of this state are each passed on to the view after the base
 * class handles them.
 */
package com.bravadex.tmreader.business.main.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.personal.PersonalView;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.melnetro.android.main.R;

public class HomePersonalState extends AbstractActionBarState {

    private PersonalView mPersonalView;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // Set before `super.createView` so the base builds the view without an action bar.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPersonalView = new PersonalView(getActivity());
        // Called right after construction, before the view is returned to the base, so it is in
        // its created state before any resume reaches it.
        mPersonalView.onCreate();
        return mPersonalView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        // Each forward is null-checked because the view exists only after `onCreateView` has run.
        if (mPersonalView != null) {
            mPersonalView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPersonalView != null) {
            mPersonalView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPersonalView != null) {
            mPersonalView.onDestroy();
        }
    }

    @Override
    public int getCustomViewBottomMargin() {
        return (int)getResources().getDimension(R.dimen.tabhost_bar_height);
    }
}
