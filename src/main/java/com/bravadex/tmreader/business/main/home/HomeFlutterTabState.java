/*
 * Home container that hosts the Flutter page "mainTabs" and keeps it told which tab is active. The
 * initial sub-tab name is passed as {"tabName": name} when the view is created. Later tab switches
 * map the native tab tag to a Flutter name and broadcast it through `MainTabChannel`. Lifecycle
 * calls go to the Flutter view's listener in the same pairs as the personal page. `onDestroy`
 * guards against running twice.
 */
package com.bravadex.tmreader.business.main.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.personal.flutter.MainTabChannel;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.bravadex.tmreader.flutter.container.FlutterPageView;
import com.bravadex.tmreader.flutter.container.LifecycleListener;
import com.bravadex.tmreader.flutter.page.PageInfo;
import com.melnetro.android.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFlutterTabState extends AbstractActionBarState {
    private FlutterPageView mEmbeddedFlutterView;
    private LifecycleListener mLifecycleListener;
    /**
     * Same value as the mapping's fallback for a selected but unknown tag; it is what the page
     * receives if `setCurrentSubTab` is never called.
     */
    private String currentSubTab = "undefine";

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `currentSubTab` is read once here, so `setCurrentSubTab` only affects the initial page
        // when it is called before the view is created.
        JSONObject js = new JSONObject();
        try {
            js.put("tabName", currentSubTab);
        } catch (JSONException e) {
            // On failure the page is still created, with whatever the object holds.
            e.printStackTrace();
        }

        mEmbeddedFlutterView = FlutterPageView.create(getActivity(), new PageInfo("mainTabs", js));
        mEmbeddedFlutterView.getFlutterView().setBackgroundColor(Color.WHITE);
        mLifecycleListener = mEmbeddedFlutterView.getLifecycleListener();
        if (mLifecycleListener != null) {
            mLifecycleListener.onCreate();
        }
        return mEmbeddedFlutterView;
    }

    public void setCurrentSubTab(boolean selected, String tag) {
        // Only stores the name for `onCreateView`; unlike `onTabChange`, nothing is sent to
        // Flutter.
        currentSubTab = mappingFlutterPageName(selected, tag);
    }

    public void onTabChange(boolean selected, String tag) {
        if (mEmbeddedFlutterView != null) {
            mEmbeddedFlutterView.setCacheForceInvisible(!selected);
        }
        // Broadcast even when the view does not exist yet.
        MainTabChannel.dispatchTabChange(mappingFlutterPageName(selected, tag));
    }

    /**
     * Unselected always gives "placeHolder", whatever the tag. A selected known tag gives its
     * short name, so (true, "tag_ranklist@flutterpage") gives "ranklist". A selected unknown or
     * null tag gives "undefine".
     */
    private String mappingFlutterPageName(boolean selected, String tag) {
        String selectedTabName = "undefine";
        if (selected) {
            if (TextUtils.equals(tag, "tag_bookshelf@flutterpage")) {
                selectedTabName = "bookshelf";
            } else if (TextUtils.equals(tag, "tag_bookstore@flutterpage")) {
                selectedTabName = "bookstore";
            } else if (TextUtils.equals(tag, "tag_ranklist@flutterpage")) {
                selectedTabName = "ranklist";
            } else if (TextUtils.equals(tag, "tag_personal@flutterpage")) {
                selectedTabName = "personal";
            }
        } else {
            selectedTabName = "placeHolder";
        }

        return selectedTabName;
    }

    @Override
    public void onResume() {
        super.onResume();

        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        if (mLifecycleListener != null) {
            // Start then resume on resume, mirrored by pause then stop in `onPause`.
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
        // When the base already reports this state destroyed, both the base `onDestroy` and the
        // listener's `onDestroy` are skipped.
        if (isDestroyed()) {
            return;
        }
        super.onDestroy();
        if (mLifecycleListener != null) {
            mLifecycleListener.onDestroy();
        }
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
