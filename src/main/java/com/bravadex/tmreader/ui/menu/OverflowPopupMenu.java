/*
 * Popup menu that shows an OverflowMenuView at the top-right of the anchor's window and passes its
 * night-mode flag on to that view.
 */
package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class OverflowPopupMenu extends ViewPopupMenu {

    private boolean nightMode;
    private OverflowMenuView overflowView;
    public OverflowPopupMenu(View anchorView) {
        super(anchorView);
        // The super constructor has already created the view through createOverflowView by this
        // point, so this assignment does not reach that view; later changes go through
        // setNightMode.
        nightMode = false;
        setLocation(Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    @Override
    protected MenuView createTypedMenuView(Context context) {
        return createOverflowView(context);
    }

    protected OverflowMenuView createOverflowView(Context context) {
        overflowView = new OverflowMenuView(context);
        overflowView.setNightMode(nightMode);
        return overflowView;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (overflowView != null) {
            overflowView.setNightMode(nightMode);
        }
    }
}
