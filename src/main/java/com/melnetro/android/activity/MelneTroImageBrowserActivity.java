/*
 * Opens an image browser that reuses ImageBrowserActivity and ties its status bar tint to
 * ActionBarConfig.isImmersiveEnabled(). When immersive mode is on, a transparent tint is applied.
 * When it is off, tinting is disabled and no SystemBarManager is handed out.
 */
package com.melnetro.android.activity;

import android.content.Context;
import android.os.Bundle;

import com.melnetro.android.app.ActionBarConfig;
import com.melnetro.android.app.SystemBarManager;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.image.browser.ImageBrowserActivity;
import com.melnetro.android.ui.image.browser.LaunchParams;
import com.melnetro.android.ui.image.browser.ui.ImageActionView;

public class MelneTroImageBrowserActivity extends ImageBrowserActivity {

    public static void launch(Context context, LaunchParams params) {
        // Passes this class so the shared launcher opens this subclass rather than the base
        // browser.
        launch(context, MelneTroImageBrowserActivity.class, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTintEnabled(ActionBarConfig.isImmersiveEnabled());
        setStatusBarTintColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public SystemBarManager getSystemBarTintManager() {
        // Callers must handle null, which they get whenever immersive mode is off.
        if (!ActionBarConfig.isImmersiveEnabled()) {
            return null;
        }

        return super.getSystemBarTintManager();
    }

    @Override
    protected boolean handleAction(ImageActionView.Action action) {
        switch (action) {
        }
        return super.handleAction(action);
    }
}
