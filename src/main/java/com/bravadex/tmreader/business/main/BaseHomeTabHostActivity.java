/*
 * Builds the home screen around a full-screen HomeTabView and passes lifecycle calls, activity
 * results and key events through to it. onCreate sets the window and action bar options before the
 * superclass runs, then creates the tab host, which every other method uses. Tab changes reach the
 * overridable onTabChanged, which restyles the bottom tab items for the bookshelf card mode or the
 * default look. An application-wide lifecycle callback is registered in onCreate and unregistered
 * in onDestroy. On key up, the back key goes first to the tab host, then to a download exit
 * confirmation, and only then to the default handling.
 */
package com.bravadex.tmreader.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfActivityLifecycleCallbacks;
import com.bravadex.tmreader.business.main.home.HomeBookShelfState;
import com.bravadex.tmreader.business.main.home.HomeTabView;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.ui.state.ActivityState;
import com.melnetro.android.main.R;

/**
 * 承载首页底部 Tab 的 Activity 基类
 */
public abstract class BaseHomeTabHostActivity extends ActionBarActivity {
    /**
     * Created in onCreate; every public method here dereferences it, so none of them may run
     * before onCreate.
     */
    private HomeTabView homeTabHost;
    /**
     * Kept so that onDestroy can unregister the same instance it registered.
     */
    private BookShelfActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These options are set before super.onCreate, so they are already in place when the base
        // class's onCreate executes.
        setContentViewFullScreen(true);
        setStatusBarColorEnabled(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);

        super.onCreate(savedInstanceState);

        homeTabHost = new HomeTabView(this);
        // Tab states get this activity's system bar tint manager through the overridden getter
        // instead of creating their own.
        homeTabHost.setActivityContext(new ActivityState.ActivityContext(this) {
            @Override
            public BaseSystemBarTintManager getSystemBarTintManager() {
                return BaseHomeTabHostActivity.this.getSystemBarTintManager();
            }
        });
        // Routes tab changes to the protected onTabChanged, so subclasses react to tab switches by
        // overriding it.
        homeTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                BaseHomeTabHostActivity.this.onTabChanged(tabId);
            }
        });
        setContentView(homeTabHost);
        homeTabHost.getTabWidget().setBackgroundResource(R.color.book_shelf_tabhost_transparent);

        // Registered on the Application, so the callbacks receive lifecycle events from every
        // activity of the app until onDestroy removes them.
        lifecycleCallbacks = new BookShelfActivityLifecycleCallbacks();
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 设置tab是否显示新消息标记
     *
     * @param tabTag  tag
     * @param enabled 是否显示
     */
    protected void setTabEnabled(String tabTag, boolean enabled) {
        // Only toggles the new-message badge on the tab whose tag matches.
        homeTabHost.setTabNewBadge(tabTag, enabled);
    }

    /**
     * 是否需要显示Tab Bar
     *
     * @param editMode true,显示
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            homeTabHost.showTabBar();
        } else {
            homeTabHost.hideTabBar();
        }
    }

    /**
     * 切换Tab
     *
     * @param tabTag 到达的Tab tag
     */
    public void switchTab(String tabTag) {
        int index = homeTabHost.getTabIndex(tabTag);
        homeTabHost.setCurrentTabIndex(index);
    }

    /**
     * 根据tab tag，获取HomeTabState
     *
     * @param tabTag tag
     * @return HomeTabState
     */
    public ActivityState getTabState(String tabTag) {
        return homeTabHost.getStateByTag(tabTag);
    }

    /**
     * 获取当前Tab Tag
     *
     * @return the currentTab
     */
    public String getCurrentTabTag() {
        return homeTabHost.getCurrentTabTag();
    }

    /**
     * 获取当前HomeTabState的特征名称
     *
     * @return 特征名称
     */
    public String getCurrentStateName() {
        // Reads the key of the current tab's state; MainActivity compares this string with tab
        // tags such as "tag_bookshelf@flutterpage".
        return homeTabHost.getCurrentStateTabInfo().getTabKey().getKey();
    }

    /**
     * 当{@link HomeTabView}的TabChanged回调触发时，通知子类
     *
     * @param currentTab 当前的Tab
     */
    protected void onTabChanged(String currentTab) {
        // Only the bookshelf tab can use the card styling, and only when its state is a
        // HomeBookShelfState; if the state is null or of another type, the styles are left
        // unchanged.
        if (currentTab.equals("tag_bookshelf@flutterpage")) {
            ActivityState state = homeTabHost.getStateByTag("tag_bookshelf@flutterpage");
            if (state != null && state instanceof HomeBookShelfState) {
                updateTabStyles(((HomeBookShelfState) state).isCardMode());
            }
        } else {
            updateTabStyles(false);
        }
    }

    /**
     * 更新 Tab 的样式，在底部 Tab 切换以及书架模式切换时会调用
     *
     * @param isCardMode 是否是书架卡片模式
     */
    public void updateTabStyles(boolean isCardMode) {
        // Card styling needs both conditions. For example, updateTabStyles(true) while the
        // bookstore tab is current still applies the default selectors, but the shadow below is
        // hidden because it follows isCardMode alone.
        if (TextUtils.equals("tag_bookshelf@flutterpage", homeTabHost.getCurrentTabTag()) && isCardMode) {
            applyTabItemStyle("tag_bookshelf@flutterpage", R.drawable.bookshelf_card_bookshelf, R.color.common_white);
            applyTabItemStyle("tag_bookstore@flutterpage", R.drawable.bookshelf_card_bookstore, R.color.book_shelf_tabhost_white);
            applyTabItemStyle("tag_ranklist@flutterpage", R.drawable.bookshelf_card_ranklist, R.color.book_shelf_tabhost_white);
            applyTabItemStyle("tag_personal@flutterpage", R.drawable.bookshelf_card_me, R.color.book_shelf_tabhost_white);
        } else {
            applyTabItemStyle("tag_bookshelf@flutterpage", R.drawable.home_tab_bookshelf_selector, R.color.cl_home_tab_text_color);
            applyTabItemStyle("tag_bookstore@flutterpage", R.drawable.home_tab_bookstore_selector, R.color.cl_home_tab_text_color);
            applyTabItemStyle("tag_ranklist@flutterpage", R.drawable.home_tab_ranklist_selector, R.color.cl_home_tab_text_color);
            applyTabItemStyle("tag_personal@flutterpage", R.drawable.home_tab_me_selector, R.color.cl_home_tab_text_color);
        }

        // The shadow may be absent (null), in which case only the item styles change.
        View shadowView = homeTabHost.getTabShadow();
        if (shadowView != null) {
            if (isCardMode) {
                shadowView.setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置Tab item的样式
     *
     * @param tabTag 指定Tab
     */
    private void applyTabItemStyle(String tabTag, int resId, int color) {
        // A tag with no tab view is skipped; a found tab view is expected to contain both the
        // image and the text child.
        View tabViewChildAt = homeTabHost.getTabViewByKey(tabTag);
        if (tabViewChildAt != null) {
            ImageView itemImage = tabViewChildAt.findViewById(R.id.home_tab_item_imageview);
            itemImage.setImageResource(resId);
            TextView itemText = tabViewChildAt.findViewById(R.id.home_tab_item_textview);
            // Loaded as a ColorStateList so that selector colors such as cl_home_tab_text_color
            // can change with the tab's selected state.
            itemText.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(BaseHomeTabHostActivity.this, color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homeTabHost.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The tab host gets the first chance at the key; if it returns true, the event is consumed
        // here.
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
        // Back is checked against running downloads only after the tab host has declined the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && interceptBackForDownload()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 首页就绪后调用
     */
    public void onHomeReady() {
        // Forces the tab host to refresh; MainActivity calls this two seconds after creation and
        // adds its own one-time setup.
        homeTabHost.markForceRefresh();

    }

    /**
     * 如果有下载任务，用户点击 back 询问是否退出
     *
     * @return 是否拦截了 back 事件
     */
    private boolean interceptBackForDownload() {
        // With no running download, back passes through. Otherwise the confirmation is shown, back
        // is consumed, and the activity finishes only when the confirm listener fires.
        if (!BookDownloadManager.getInstance().hasRunningDownload()) {
            return false;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        BookDownloadManager.getInstance().showExitConfirm(listener);
        return true;
    }
}
