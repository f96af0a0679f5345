/*
 * Shows images from the reader with window settings matched to reader pages. After the base setup
 * it adapts the window to display cutouts, applies the page-level status bar tint setting with a
 * transparent colour, and in full-screen launches sets system UI flags on the decor view.
 * getSystemBarTintManager returns null when tinting is off or the launch is full screen, so no
 * tint manager is offered in those cases. Actions are passed to the base class unchanged.
 */
package com.bravadex.tmreader.reader.business;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.SystemUiHelper;
import com.bravadex.tmreader.ui.image.browser.ImageBrowserActivity;
import com.bravadex.tmreader.ui.image.browser.LaunchParams;
import com.bravadex.tmreader.ui.image.browser.ui.ImageActionView;
import com.melnetro.android.main.R;

public class MelneTroImageBrowserActivity extends ImageBrowserActivity {
    /**
     * Opens this subclass through the base class's start helper, passing the launch parameters
     * along.
     */
    public static void start(Context context, LaunchParams launchParams) {
        start(context, MelneTroImageBrowserActivity.class, launchParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the window already exists when it is adapted.
        CutoutScreenAdapter.adaptWindow(getWindow());
        setStatusBarTintEnabled(PageUtils.isStatusBarTintEnabled());
        setStatusBarTintColor(ContextCompat.getColor(this, R.color.transparent));
        if (isFullScreen()) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                SystemUiHelper.applyUiForTheme(decorView, false);
            }
        }
    }

    private boolean isFullScreen() {
        // Missing launch parameters count as not full screen.
        LaunchParams launchParams = getLaunchParams();
        return launchParams != null && launchParams.isFullScreen();
    }

    @Override
    public BaseSystemBarTintManager getSystemBarTintManager() {
        if (!PageUtils.isStatusBarTintEnabled()) return null;
        if (isFullScreen()) return null;
        return super.getSystemBarTintManager();
    }

    @Override
    protected boolean handleAction(ImageActionView.Action action) {
        // Both branches only break, so every action, SAVE_IMAGE included, is handled by
        // super.handleAction.
        switch (action) {
            case SAVE_IMAGE:
                break;
            default:
                break;
        }
        return super.handleAction(action);
    }
}
