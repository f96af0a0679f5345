package com.melnetro.android.app;

import android.view.View;

import com.melnetro.android.ui.menu.ActionMenuItem;

import java.util.List;

/**
 * 如果BaseActivity中的ActionBar呈现出来，则Activity应该实现ActionBarInterface接口
 */
public interface ActionBarInterface extends SystemBarProvider {

    /**
     * Passed to setActionBarMode, which hands it to the delegate.
     */
    enum ActionBarMode {
        NONE,
        TOP,
        HOVER,
    }

    /**
     * Called to create the option menu items of {@link ActionBar}.
     */
    void onCreateOptionsMenuItems(ActionBar actionBar);

    /**
     * Called to update the option menu items of {@link ActionBar}.
     */
    void onUpdateOptionsMenuItems(List<ActionMenuItem> menuItemList);

    /**
     * Called when the item of option menu is selected.
     */
    void onOptionsMenuItemSelected(ActionMenuItem menuItem);

    /**
     * Called when contextActionBar will show up. It will return view that you
     * want to customize to the contextActionBar.
     */
    View onCreateContextActionBar();

    /**
     * Called when the visibility of the contextActionBar is changed.
     */
    void onContextActionBarVisibleChanged(boolean visible);

    /**
     * 左上角图文使用， 已经使用基类默认实现
     */
    void onActionBarBackPressed();

    /**
     * Returns the default contextActionBar.
     */
    ActionBar getDefaultContextActionBar();

    /**
     * called when the keyboard is popped up or hidden
     */
    void onKeyboardPopup(boolean isShown);

    /**
     * Receives the new and previous root width and height. The base activity ignores it.
     */
    void onRootViewLayout(final boolean visibleChange, final int w, final int h, final int oldw, final int oldh);

    /**
     * The base activity returns 0.
     */
    int getCustomViewTopMargin();

    /**
     * The base activity does nothing here.
     */
    void onActionBarDoubleClick();
}
