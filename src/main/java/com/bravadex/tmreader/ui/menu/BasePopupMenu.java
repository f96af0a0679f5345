/*
 * Keeps a list of MenuItems and shows them in a PopupWindow attached to an anchor view; subclasses
 * build the content view, bind items into it and position the window. The constructor creates the
 * menu view through createMenuView, and that view must also implement MenuSetChangedListener. show
 * notifies the listeners, binds the items, dismisses any open window, lazily builds a single
 * PopupWindow around that view and posts showPopupWindow to the anchor's message queue. addItem
 * keeps the list ordered by each item's index and wraps click handling so a click can close the
 * menu before reaching the menu-wide listener.
 */
package com.bravadex.tmreader.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupMenu基类，子类需实现{@link #createMenuView(Context)}、{@link #fillMenuView(MenuView, List)}和{@link #showPopupWindow(PopupWindow)}来指定自己的View结构
 *
 */
public abstract class BasePopupMenu {

    public interface MenuSetChangedListener {
        void onItemChanged(MenuItem item);
    }

    public interface MenuVisibilityListener {
        void onMenuShow();

        void onMenuDismiss();
    }

    public interface ItemsUpdateListener {
        void onItemsUpdated(List<MenuItem> items);
    }

    protected List<MenuItem> items;

    protected MenuVisibilityListener visibilityListener;
    protected ItemsUpdateListener itemsUpdateListener;
    protected MenuItem.OnItemClickListener itemClickListener;

    private View anchorView;

    protected PopupWindow mPopupWindow;

    private MenuView menuView;
    private Drawable popupBackground;
    private int popupWidth;
    private int popupHeight;

    private boolean dismissOnItemClick = true;

    private final Context mContext;
    protected Resources mResources;

    protected View.OnKeyListener keyListener;

    public BasePopupMenu(View targetView) {
        this.anchorView = targetView;
        mContext = anchorView.getContext();
        mResources = anchorView.getResources();
        items = new ArrayList<MenuItem>();

        this.popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A non-null background lets the outside-touchable window close on outside touches on
        // older Android versions; its zero alpha keeps it invisible.
        this.popupBackground = new ColorDrawable(Color.parseColor("#00ffffff"));

        // This runs inside the constructor, so createMenuView executes before any subclass
        // constructor body or field initializer. A subclass field assigned there must not have an
        // initializer, or the initializer would overwrite it.
        initMenuView(mContext);

    }

    public View getAnchorView() {
        return anchorView;
    }

    protected void notifyItemsUpdated(List<MenuItem> items) {
        if (itemsUpdateListener != null) {
            itemsUpdateListener.onItemsUpdated(items);
        }
    }

    protected void initMenuView(Context context) {
        menuView = createMenuView(context);

        menuView.setFocusable(true);
        menuView.setFocusableInTouchMode(true);

        // updateItem casts menuView to this interface, so a wrong view fails here at construction
        // rather than at the first update.
        if (!(menuView instanceof MenuSetChangedListener)) {
            throw new IllegalArgumentException(
                    "The view returned by getMenuView() MUST implement OnMenuSetChangedListener!");
        }

        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releases of the back and menu keys close the menu and are consumed. The optional
                // keyListener only observes them after the menu has closed, and its return value
                // is ignored.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                    dismiss();
                    if (keyListener != null) {
                        keyListener.onKey(v, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置菜单项更新监听器
     *
     * @param l
     */
    public void setOnMenuItemsUpdateListener(ItemsUpdateListener l) {
        itemsUpdateListener = l;
    }

    /**
     * 设置所有{@link MenuItem}的点击监听器
     *
     * @param l
     */
    public void setOnMenuItemClickListener(MenuItem.OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * 菜单的宽度，默认是 wrap_content
     *
     * @param popupWidth
     */
    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    public MenuItem addItem(final MenuItem item) {
        item.setOwner(this);
        if (dismissOnItemClick) {
            // The wrapper replaces any click listener the item already had and reads
            // itemClickListener at click time, so setOnMenuItemClickListener also works for items
            // added earlier. Items whose shouldCloseOnClick is false leave the menu open but still
            // reach the listener.
            item.setClickListener(new MenuItem.OnItemClickListener() {
                @Override
                public void onItemClick(MenuItem item) {
                    if (item.shouldCloseOnClick()) {
                        dismiss();
                    }

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        } else {
            // In this branch the listener is captured when the item is added, so setting it later
            // does not reach items already added.
            item.setClickListener(itemClickListener);
        }
        // A negative result appends the item at the end.
        int insertIndex = findInsertIndex(item, items);
        if (insertIndex >= 0) {
            items.add(insertIndex, item);
        } else {
            items.add(item);
        }
        return item;
    }

    /**
     * 计算该item应该插入菜单items的那个位置
     *
     * @param item
     * @param items
     * @return
     */
    public static int findInsertIndex(MenuItem item, List<MenuItem> items) {
        // Returns the position of the first item whose index is non-negative and greater than this
        // item's, or a negative value meaning append. Items with negative indexes are stepped
        // over. For example, existing indexes [-1, 2, 5] and a new index 3 give 2, so the list
        // becomes [-1, 2, 3, 5]; a new index 7 finds nothing larger and returns -1. Equal indexes
        // keep insertion order, because only a strictly larger index stops the scan.
        if (items == null || items.isEmpty()) {
            return -1;
        }

        int sortOrder = item.getIndex();
        // An item with the default index of -1 gets that value back and is therefore appended.
        if (sortOrder <= -1) {
            return sortOrder;
        }

        int index = 0;
        for (MenuItem otherItem : items) {
            int otherSortOrder = otherItem.getIndex();
            if (otherSortOrder < 0) {
                index++;
                continue;
            }
            if (otherSortOrder > sortOrder) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the first match, so duplicate ids resolve to the earliest item in menu order.
     */
    public int indexOfItemId(int itemId){
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            final MenuItem item = items.get(i);
            if(item.getItemId() == itemId){
                return i;
            }
        }
        return -1;
    }

    public MenuItem findItemById(int itemId) {
        final int index = indexOfItemId(itemId);
        if(index>-1){
            return items.get(index);
        }
        return null;
    }

    public void clearItems(){
        items.clear();
    }

    /**
     * 主动更新单个菜单项
     *
     * @param item
     */
    public void updateItem(MenuItem item) {
        ((MenuSetChangedListener) menuView).onItemChanged(item);
    }

    public void show() {
        // notify the visibility listener before showing
        if (visibilityListener != null) {
            visibilityListener.onMenuShow();
        }

        //初始化菜单项
        notifyItemsUpdated(items);
        fillMenuView(menuView, items);

        // Closes an already open window before showing it again; its dismiss listener then fires
        // onMenuDismiss after onMenuShow has already been called above.
        dismiss();

        // The window is built once and reused for later shows, so popupWidth and popupHeight are
        // read only on the first show. Making it focusable lets the menu view receive the key
        // events handled in initMenuView.
        if (mPopupWindow == null) {
            PopupWindow newPopupWin = new PopupWindow(menuView, popupWidth, popupHeight, true);
            mPopupWindow = newPopupWin;
            mPopupWindow.setBackgroundDrawable(popupBackground);

            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (visibilityListener != null) {
                        visibilityListener.onMenuDismiss();
                    }
                }
            });
        }

        // A null anchor ends the show at once and pairs the onMenuShow already sent with an
        // onMenuDismiss.
        if(anchorView == null){
            if (visibilityListener != null) {
                visibilityListener.onMenuDismiss();
            }
            return;
        }
        // Showing is deferred until the anchor's queue runs the posted task. Any exception thrown
        // while showing is swallowed and is logged only in debug builds.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    showPopupWindow(mPopupWindow);
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        Log.w("PopupWindow", "Exception", e);
                    }
                }
            }
        });

        menuView.postInvalidate();

    }

    public void dismiss() {
        if (mPopupWindow != null) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    Log.w("PopupWindow", "Exception", e);
                }
            }

        }
    }

    public void toggle() {
        // Checks the window's own showing state, so a window closed by an outside touch counts as
        // hidden and toggle shows it again.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    protected abstract void showPopupWindow(PopupWindow pw);

    protected abstract void fillMenuView(MenuView menuView, List<MenuItem> items);

    protected abstract MenuView createMenuView(Context context);
}
