package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Subclasses must also implement BasePopupMenu.MenuSetChangedListener, or the popup constructor
 * throws.
 */
public abstract class MenuView extends FrameLayout{

    public MenuView(Context context) {
        super(context);
    }

    /**
     * Called on every show with the popup's full item list.
     */
    public abstract void setItems(List<MenuItem> items);

    /**
     * 设置item背景
     * @param background
     */
    public void setItemBackground(int background){
        //do nothing
    }

}
