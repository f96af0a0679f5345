/*
 * Activity base that closes a start-side drawer on back instead of handling the back press
 * normally. It forwards the drawer opening and closing to an optional DrawerStateListener as
 * onResume and onPause. When the activity resumes with the drawer open, the listener's onResume is
 * called again.
 */
package com.melnetro.android.app;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

/**
 * 提供DrawerLayout内容的侧边栏功能的Activity，需要借助DrawerLayout来展示侧边栏
 */
public abstract class DrawerBaseActivity extends ActionBarActivity implements DrawerLayout.DrawerListener {

    /**
     * 抽屉式布局中对应的Layout
     */
    private DrawerLayout drawerLayout;

    private DrawerStateListener drawerListener;

    /**
     * 收起侧边栏
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * 侧边栏是否显示
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null ? drawerLayout.isDrawerOpen(Gravity.START) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the drawer is open; otherwise it falls through to
        // the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDrawerOpen()) {
                closeDrawer();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerListener != null) {
            drawerListener.onResume();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerListener != null) {
            drawerListener.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the listener resume again after the activity comes back while the drawer is still
        // open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            if (drawerListener != null) {
                drawerListener.onResume();
            }
        }
    }

    public static interface DrawerStateListener {
        public void onResume();
        public void onPause();
    }
}
