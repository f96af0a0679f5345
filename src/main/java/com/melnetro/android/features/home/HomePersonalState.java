/*
 * Home-screen tab state that hosts the personal view with no action bar. onResume, onPause and
 * onDestroy are passed on to the view after the superclass handles them. The view is created and
 * has its own onCreate called in onCreateView, before any of these calls reach it.
 */
package com.melnetro.android.features.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.features.personal.PersonalView;
import com.melnetro.android.main.R;

/**
 * 首页个人Tab页。
 */
public class HomePersonalState extends ActionBarState {
    /** 个人视图。 */
    private PersonalView mPersonalView;

    @Override
    public View createView(ViewGroup container, Bundle extras) {
        // The mode is set before super.createView so that the view is built with no action bar.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, extras);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPersonalView = new PersonalView(getActivity());
        // onCreate runs before the view is returned, so it always comes before any onResume that
        // is passed on.
        mPersonalView.onCreate();
        return mPersonalView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is null until onCreateView has run, so each lifecycle call checks for it before
        // passing the call on.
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
        // The bottom margin matches the tab bar height, the same as the other home tabs.
        return (int) getResources().getDimension(R.dimen.tabhost_bar_height);
    }
}
