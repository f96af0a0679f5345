/*
 * Base activity that relays open and close events of the start-side drawer to a
 * DrawerStateListener, as onResume and onPause, and makes the back key close an open drawer before
 * normal back handling. Every drawer method checks drawerLayout for null first, so with no layout
 * held they do nothing or report the drawer as closed.
 */
package com.bravadex.tmreader.common.framework.page;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseDrawerActivity extends ActionBarActivity implements DrawerLayout.DrawerListener {

    private DrawerStateListener drawerListener;
    private DrawerLayout drawerLayout;

    /**
     * Callbacks for content inside the drawer. onResume fires when the drawer opens, or when the
     * activity resumes with the drawer already open. onPause fires when the drawer closes.
     */
    public static interface DrawerStateListener {

        public void onResume();

        public void onPause();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press only closes an open drawer and is consumed. Otherwise it falls through to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            closeDrawer();
            return true;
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
        // The drawer can still be open when the activity comes back, and no onDrawerOpened event
        // fires then. So the listener is resumed here instead.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (drawerListener != null) {
                drawerListener.onResume();
            }
        }
    }

}
