/*
 * Base for popup menus whose view comes from createTypedMenuView. The popup is sized to the
 * overflow_menu_width dimension and shown at the gravity and offsets set by setLocation. Items are
 * bound by handing the whole list to MenuView.setItems.
 */
package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.melnetro.android.lib.R;

import java.util.List;

/**
 * 以{@link #getAnchorView()}指定View为锚点，{@link #setLocation(int, int, int)}指定位置和偏移量。
 *
 * @param <T>
 */
public abstract class ViewPopupMenu<T extends MenuView> extends BasePopupMenu {

    private int gravity;
    private int offsetX, offsetY;
    /**
     * Assigned from the super constructor through createMenuView. It has no initializer, because
     * an initializer would run after that call and overwrite it.
     */
    private T typedMenuView;

    public ViewPopupMenu(View anchorView) {
        super(anchorView);
        setPopupWidth(anchorView.getResources().getDimensionPixelSize(R.dimen.overflow_menu_width));
    }

    @Override
    protected MenuView createMenuView(Context context) {
        typedMenuView = createTypedMenuView(context);
        return typedMenuView;
    }

    /**
     * 菜单的显示位置和偏移量
     *
     * @param gravity
     * @param offsetX
     * @param offsetY
     */
    public void setLocation(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    protected void fillMenuView(MenuView menuView, List<MenuItem> items) {
        menuView.setItems(items);
    }

    @Override
    protected void showPopupWindow(PopupWindow pw) {
        // Without a setLocation call, the gravity and both offsets are 0.
        pw.showAtLocation(getAnchorView(), gravity, offsetX, offsetY);

        if (pw.isShowing()) {
            // The animation style is set after showing and then applied with a forced update; a
            // width and height of -1 keep the current size.
            pw.setAnimationStyle(R.style.menu_anim_style);
            pw.update(offsetX,offsetY,-1,-1, true);
        }
    }

    protected abstract T createTypedMenuView(Context context);

}
