/*
 * Action bar page for the new-user activity screen. It sets the title and a background colour on
 * the action bar. It gives the status bar tint view the same colour and the status bar's height,
 * or removes the tint view when tinting is off.
 */
package com.bravadex.tmreader.business.personal.newuser.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.melnetro.android.main.R;

/**
 * 新人页面
 */

public class UserActivityState extends AbstractActionBarState {
    private static final int TITLE_COLOR = 0xff404047;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle arguments) {
        setContentViewFullScreen(false);
        return getContentView();
    }

    @Override
    public View createView(ViewGroup container, Bundle arguments) {
        View view = super.createView(container, arguments);
        // If there is no action bar, the view is returned without styling.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity);
            actionBar.setBackgroundResource(R.color.user_activity_bg);
            actionBar.setTitleColor(TITLE_COLOR);
            // A shadow alpha of 0 hides the shadow under the action bar.
            setActionBarShadowAlpha(0);
        }
        return view;
    }

    @Override
    public void onProcessTintView(View tintView) {
        if (tintView == null) {
            return;
        }

        // Tinting needs both the page setting and a tint manager.
        boolean enableStatusBarTint = PageUtils.isStatusBarTintEnabled()
                && getSystemBarTintManager() != null;
        if (enableStatusBarTint) {
            tintView.setVisibility(View.VISIBLE);
            int statusBarHeight = PageUtils.getStatusBarOffset();
            ViewGroup.LayoutParams params = tintView.getLayoutParams();
            // Layout params are created if missing, and the height is then always set to the
            // status bar offset.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            }
            params.height = statusBarHeight;
            tintView.setLayoutParams(params);
            tintView.setBackgroundColor(getResources().getColor(R.color.user_activity_bg));
        } else {
            // When tinting is off, the view is also detached from its parent, not just hidden.
            tintView.setVisibility(View.GONE);
            ViewParent parent = tintView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(tintView);
            }
        }
    }
}
