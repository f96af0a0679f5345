/*
 * Hosts the home screen as a tabbed activity. It builds a HomeTabController as its whole content
 * view and forwards lifecycle, key and activity-result calls to it. Tab switches come back through
 * onTabChanged, which restyles the four tab items and shows or hides the tab shadow, depending on
 * whether the bookshelf tab is showing in card mode. The back key goes to the controller first. In
 * onKeyUp, an unhandled back press is consumed while downloads are active. handleKeyUp offers
 * another path that first switches back to the bookshelf tab. Subclasses drive tabs by tag through
 * selectTab, getTabContent and getCurrentTabTag.
 */
package com.melnetro.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnetro.android.features.bookdownload.DownloadManager;
import com.melnetro.android.features.home.HomeBookShelfState;
import com.melnetro.android.features.home.HomeTabController;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.ui.state.ActivityState.ViewCreatorBase;

public abstract class HomeTabHostActivity extends ActionBarActivity {

    private HomeTabController homeTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window and action-bar settings are made before super.onCreate, so they are already
        // in place when the base class's creation code runs.
        setContentViewFullScreen(true);
        setUseWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        //设置tab host
        homeTabHost = new HomeTabController(this);
        // States created by the controller reach the system bar tint manager through this
        // activity's getter.
        homeTabHost.setActivityContext(new ViewCreatorBase(this) {
            @Override
            public SystemBarManager getSystemBarTintManager() {
                return HomeTabHostActivity.this.getSystemBarTintManager();
            }
        });
        // Forwarded to the overridable onTabChanged so subclasses can react to tab switches; the
        // base version restyles the tab items.
        homeTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                HomeTabHostActivity.this.onTabChanged(tabId);
            }
        });
        setContentView(homeTabHost);
        homeTabHost.getTabWidget().setBackgroundResource(R.color.book_shelf_tabhost_transparent);
    }

    protected void setTabIndicator(String tabTag, boolean indicatorCurrent) {
        homeTabHost.setTabIndicator(tabTag, indicatorCurrent);
    }

    public void setShelfCardMode(boolean enter) {
        if (enter) {
            homeTabHost.enterCardMode();
        } else {
            homeTabHost.exitCardMode();
        }
    }

    /**
     * 选中tab
     */
    public void selectTab(String tag) {
        homeTabHost.selectTab(tag);
    }

    /**
     * 获取指定tag对应的ActivityState
     */
    public ActivityState getTabContent(String tag) {
        return homeTabHost.getTabState(tag);
    }

    /**
     * 获取当前选中ActivityState Tag
     */
    public String getCurrentTabTag() {
        return homeTabHost.getCurrentTabTag();
    }

    protected void onTabChanged(String currentTabTag) {
        // Card styling is chosen only for the bookshelf tab, and only when its state is a
        // HomeBookShelfState in card mode. If that state is missing or of another type, the items
        // are left as they were. Any other tab resets them to the normal style.
        if (currentTabTag.equals("tag_bookshelf")) {
            ActivityState bookShelf = homeTabHost
                    .getTabState("tag_bookshelf");
            if (bookShelf != null && bookShelf instanceof HomeBookShelfState) {
                updateTabIcons(((HomeBookShelfState) bookShelf).isCardMode());
            }
        } else {
            updateTabIcons(false);
        }
    }

    public void updateTabIcons(boolean cardMode) {
        // Card styling needs both the bookshelf tab to be current and cardMode to be true, while
        // the shadow follows cardMode alone. For example, updateTabIcons(true) while tag_ranklist
        // is current applies the normal selectors yet still hides the shadow.
        if (TextUtils.equals("tag_bookshelf", homeTabHost.getCurrentTabTag()) && cardMode) {
            setTabItemStyle("tag_bookshelf",
                    R.drawable.bookshelf_card_bookshelf, R.color.common_white);
            setTabItemStyle("tag_bookstore",
                    R.drawable.bookshelf_card_bookstore, R.color.book_shelf_tabhost_white);
            setTabItemStyle("tag_ranklist",
                    R.drawable.bookshelf_card_ranklist, R.color.book_shelf_tabhost_white);
            setTabItemStyle("tag_personal",
                    R.drawable.bookshelf_card_me, R.color.book_shelf_tabhost_white);
        } else {
            setTabItemStyle("tag_bookshelf",
                    R.drawable.home_tab_bookshelf_selector, R.color.cl_home_tab_text_color);
            setTabItemStyle("tag_bookstore",
                    R.drawable.home_tab_bookstore_selector, R.color.cl_home_tab_text_color);
            setTabItemStyle("tag_ranklist",
                    R.drawable.home_tab_ranklist_selector, R.color.cl_home_tab_text_color);
            setTabItemStyle("tag_personal",
                    R.drawable.home_tab_me_selector, R.color.cl_home_tab_text_color);
        }
        View tabShadow = homeTabHost.getTabShadow();
        // When getTabShadow returns null, the visibility step is skipped.
        if (tabShadow != null) {
            if (cardMode) {
                tabShadow.setVisibility(View.GONE);
            } else {
                tabShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTabItemStyle(String tag, int iconId, int textColorId) {
        // Tags with no tab view are ignored. The item view must contain both
        // home_tab_item_imageview and home_tab_item_textview. The color is read as a
        // ColorStateList, so a selector resource can vary the text color with the item's state.
        View tabItemView = homeTabHost.getTabView(tag);
        if (tabItemView != null) {
            ImageView iconImageView = (ImageView) tabItemView.findViewById(R.id.home_tab_item_imageview);
            iconImageView.setImageResource(iconId);
            TextView textView = (TextView) tabItemView.findViewById(R.id.home_tab_item_textview);
            textView.setTextColor(getResources().getColorStateList(textColorId));
        }
    }

    /**
     * 返回键未被处理时先回到书架tab
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // The controller sees the key first, and only an unhandled back key reaches
        // returnToBookshelf. The result is true if the controller consumed the key or a switch to
        // the bookshelf tab happened.
        boolean handle = homeTabHost.onKeyUp(keyCode, event);
        if (!handle) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handle = returnToBookshelf();
            }
        }
        return handle;
    }

    private boolean returnToBookshelf() {
        // Returns false when the bookshelf tab is already current, leaving the back key to the
        // caller.
        if (!TextUtils.equals(getCurrentTabTag(), "tag_bookshelf")) {
            selectTab("tag_bookshelf");
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homeTabHost.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle forward to the controller runs after the superclass call.
        homeTabHost.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        homeTabHost.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        homeTabHost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (homeTabHost.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (homeTabHost.onKeyUp(keyCode, event)) {
            return true;
        }
        // Back is consumed here while downloads are active, and otherwise goes to the superclass;
        // unlike handleKeyUp, this path does not switch to the bookshelf tab.
        if (keyCode == KeyEvent.KEYCODE_BACK && interceptExitForDownload()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void refreshCurrentTab() {
        homeTabHost.refreshCurrentTab();
    }

    private boolean interceptExitForDownload() {
        // Returns false when nothing is downloading, so the back key proceeds normally. Otherwise
        // the activity stays open and DownloadManager is handed a click listener; the activity
        // finishes only if that listener is later invoked.
        if (!DownloadManager.getInstance().hasActiveDownloads()) {
            return false;
        }
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeTabHostActivity.this.finish();
            }
        };
        DownloadManager.getInstance().setExitListener(listener);
        return true;
    }
}
