/*
 * Contract between a screen and its ActionBar, extending SystemBarTintHost. It declares hooks to
 * build and refresh menu items, react to double taps, back presses and item selection, supply and
 * toggle a context action bar, and report root layout and keyboard changes.
 */
package com.bravadex.tmreader.app;

import android.view.View;

import com.bravadex.tmreader.ui.menu.MenuItem;

import java.util.List;

/**
 * ActionBar接口
 */
public interface ActionBarInterface extends SystemBarTintHost {
    /**
     * 创建ActionBar类型
     */
    public enum ActionBarMode {
        NONE, TOP, HOVER
    }

    void onCreateOptionsMenuItems(ActionBar actionBar);

    void onActionBarDoubleClick();

    void onActionBarBackPressed();

    void onUpdateOptionsMenuItems(List<MenuItem> menuItems);

    void onOptionsMenuItemSelected(MenuItem menuItem);

    View onCreateContextActionBar();

    /**
     * 获取默认的上下文ActionBar
     */
    ActionBar getDefaultContextActionBar();

    void onContextActionBarVisibleChanged(boolean show);

    int getCustomViewTopMargin();

    /**
     * The parameters follow the same layout as View.onLayout: a changed flag followed by the left,
     * top, right and bottom bounds.
     */
    void onRootViewLayout(boolean changed, int left, int top, int right, int bottom);

    void onKeyboardPopup(boolean showing);
}
