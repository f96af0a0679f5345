/*
 * Home tab that hosts the embedded Flutter page "personal" and passes this state's lifecycle to
 * the Flutter view's listener. View creation triggers `onCreate`, resume triggers start and then
 * resume, pause triggers pause and then stop, and destroy and back presses follow. The first
 * resume also refreshes the account. Deselecting the tab marks the cached Flutter view as forced
 * invisible.
 */
package com.bravadex.tmreader.business.main.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.common.account.AccountSync;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.bravadex.tmreader.flutter.container.FlutterPageView;
import com.bravadex.tmreader.flutter.container.LifecycleListener;
import com.bravadex.tmreader.flutter.page.PageInfo;
import com.melnetro.android.main.R;

public class HomeFlutterPersonalState extends AbstractActionBarState {

    private FlutterPageView mEmbeddedFlutterView;
    private LifecycleListener mLifecycleListener;

    /**
     * True until the first `onResume`; used so the account refresh runs only once for each
     * instance.
     */
    private boolean mFirstResume = true;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //add embedded flutter view
        mEmbeddedFlutterView = FlutterPageView.create(getActivity(), new PageInfo("personal", null));
        mEmbeddedFlutterView.getFlutterView().setBackgroundColor(Color.WHITE);
        mLifecycleListener = mEmbeddedFlutterView.getLifecycleListener();
        // The view may not provide a listener, so every forward below is guarded by a null check.
        if (mLifecycleListener != null) {
            mLifecycleListener.onCreate();
        }
        return mEmbeddedFlutterView;
    }

    public void onTabChange(boolean selected) {
        if (mEmbeddedFlutterView != null) {
            // Deselected means forced invisible, and selected clears that flag; nothing happens
            // before the view exists.
            mEmbeddedFlutterView.setCacheForceInvisible(!selected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        // Runs before the Flutter page is started and resumed.
        tryRefreshAccount();

        if (mLifecycleListener != null) {
            // Start comes before resume here, and pause before stop in `onPause`, the same order
            // as Android's own callbacks.
            mLifecycleListener.onStart();
            mLifecycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLifecycleListener != null) {
            mLifecycleListener.onPause();
            mLifecycleListener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLifecycleListener != null) {
            mLifecycleListener.onDestroy();
        }
    }

    private void tryRefreshAccount() {
        // Only the first call refreshes, with a null argument; the flag is cleared afterwards, so
        // later resumes skip the refresh.
        if (mFirstResume) {
            AccountSync.getInstance().refreshAccount(null);
        }
        mFirstResume = false;
    }

    @Override
    public int getCustomViewBottomMargin() {
        return (int)getResources().getDimension(R.dimen.tabhost_bar_height);
    }

    @Override
    public void onActionBarBackPressed() {
        // Both back paths run the base handling first and then forward the back press to the
        // Flutter page.
        super.onActionBarBackPressed();
        if (mLifecycleListener != null) {
            mLifecycleListener.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mLifecycleListener != null) {
            mLifecycleListener.onBackPressed();
        }
    }
}
