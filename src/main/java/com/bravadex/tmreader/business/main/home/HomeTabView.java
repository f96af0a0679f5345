/*
 * Hosts the home screen's bottom tab bar with four tabs (bookshelf, bookstore, rank list,
 * personal) and keeps the page state for each. Every tab entry from getTabInfos shares the tag
 * "@flutterpage" and is told apart by its TabKey key, so createTabState and getStateByTag handle
 * both the shared tag and the per-key tags. onTabChanged tells the shared Flutter state which
 * sub-tab is current, both before and after the base class switches tabs. It then records
 * statistics, updates red dots and sets the shadow above the tab bar. Only the bookshelf key gets
 * a click callback, registered in init and removed in onDestroy.
 */
package com.bravadex.tmreader.business.main.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.bravadex.tmreader.common.log.statistics.api.StatisticsApi;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.flutter.FlutterFlags;
import com.bravadex.tmreader.ui.state.ActivityState;
import com.bravadex.tmreader.ui.reddot.RedDotManager;
import com.bravadex.tmreader.ui.tabhost.BaseTabHost;
import com.bravadex.tmreader.ui.tabhost.TabItemInfo;
import com.bravadex.tmreader.ui.tabhost.TabKey;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;


public class HomeTabView extends BaseTabHost implements BaseTabHost.TabClickCallback {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private HomeFlutterTabState flutterTabState;           // flutter主页容器页面
    private HomeBookShelfState bookShelfState;             // 书架页面
    private HomeBookStoreState bookStoreState;             // 书城页面
    private AbstractActionBarState personalState;             // 个人中心页面
    private HomeRankListState rankListState;               // 排行榜页面
    private boolean forceRefresh = false;
    /**
     * Page name of the tab being left; onTabChanged passes it as the source in statistics calls,
     * then replaces it with the new tab's page name. It starts as the card-mode bookshelf.
     */
    private String currentTabName = "CardModeBookShelfView";

    public HomeTabView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // This makes onTabClick fire for the bookshelf tab only; onDestroy removes the same
        // registration.
        putClickCallback("tag_bookshelf@flutterpage", this);

        setTabWidgetBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.tab_widget_bg)));

        setContentPaddingBottom(0);
        showTabBar();
    }

    @Override
    protected ActivityState createTabState(String tag) {
        // All four entries from getTabInfos carry this tag. One Flutter container state is created
        // on first request and is returned on every later call.
        if(TextUtils.equals(tag,"@flutterpage")){
            if(flutterTabState == null){
                flutterTabState = new HomeFlutterTabState();
            }
            return flutterTabState;
        }
        // Unlike the shared state, each per-key branch builds a new state on every call and
        // overwrites its field, so getStateByTag returns the most recent one.
        if (TextUtils.equals(tag,"tag_bookshelf@flutterpage")) {
            bookShelfState =  new HomeBookShelfState();
            return bookShelfState;
        } else if (TextUtils.equals(tag,"tag_bookstore@flutterpage")) {
            bookStoreState =  new HomeBookStoreState();
            return bookStoreState;
        } else if (TextUtils.equals(tag,"tag_personal@flutterpage")) {
            // The feature flag is read when the state is created. The flag picks the Flutter-based
            // or the native personal page, and both are stored in the same field.
            if (FlutterFlags.isPersonalFlutterEnabled()){
                personalState = new HomeFlutterPersonalState();
            }else{
                personalState = new HomePersonalState();
            }
            return personalState;
        } else if (TextUtils.equals(tag,"tag_ranklist@flutterpage")) {
            rankListState = new HomeRankListState();
            return rankListState;
        }
        // An unknown tag gives no state.
        return null;
    }

    /**
     * Returns only states that already exist and never creates one. The result is null for a tag
     * not yet created or not known. A null tag gets past the TextUtils check, but the string
     * switch then throws NullPointerException.
     */
    public ActivityState getStateByTag(String tag) {
        if (TextUtils.equals(tag, "@flutterpage")) {
            return flutterTabState;
        }
        switch (tag) {
            case "tag_bookshelf@flutterpage":
                return bookShelfState;
            case "tag_personal@flutterpage":
                return personalState;
            case "tag_bookstore@flutterpage":
                return bookStoreState;
            case "tag_ranklist@flutterpage":
                return rankListState;
        }
        return null;
    }
    @Override
    protected List<TabItemInfo> getTabInfos() {

        TabItemInfo bookShelfTabInfo = new TabItemInfo();
        TabItemInfo bookStoreTabInfo = new TabItemInfo();
        TabItemInfo rankListTabInfo = new TabItemInfo();
        TabItemInfo mineTabInfo = new TabItemInfo();

        Context context = getContext();
        bookShelfTabInfo.setId(R.id.tab_id_bookshelf)
                .setTag("@flutterpage")
                .setText(context.getString(R.string.tab_title_bookshelf))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.home_tab_bookshelf_selector))
                .setTextColor(ContextCompat.getColorStateList(context, R.color.cl_home_tab_text_color))
                .setTabKey(new TabKey().setSelected(true).setKey("tag_bookshelf@flutterpage"));

        bookStoreTabInfo.setId(R.id.tab_id_bookstore)
                .setTag("@flutterpage")
                .setText(context.getString(R.string.tab_title_bookstore))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.home_tab_bookstore_selector))
                .setTextColor(ContextCompat.getColorStateList(context, R.color.cl_home_tab_text_color))
                .setTabKey(new TabKey().setSelected(true).setKey("tag_bookstore@flutterpage"));

        rankListTabInfo.setId(R.id.tab_id_ranklist)
                .setTag("@flutterpage")
                .setText(context.getString(R.string.tab_title_ranklist))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.home_tab_ranklist_selector))
                .setTextColor(ContextCompat.getColorStateList(context, R.color.cl_home_tab_text_color))
                .setTabKey(new TabKey().setSelected(true).setKey("tag_ranklist@flutterpage"));


        mineTabInfo.setId(R.id.tab_id_personal)
                .setTag("@flutterpage")
                .setText(context.getString(R.string.tab_title_me))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.home_tab_me_selector))
                .setTextColor(ContextCompat.getColorStateList(context, R.color.cl_home_tab_text_color))
                .setTabKey(new TabKey().setSelected(true).setKey("tag_personal@flutterpage"));

        final List<TabItemInfo> list = new ArrayList<>();
        list.add(bookShelfTabInfo);
        list.add(bookStoreTabInfo);
        list.add(rankListTabInfo);
        list.add(mineTabInfo);

        return list;
    }

    @Override
    public void onTabChanged(String tabTag) {
        //通知自己选中了 ；
        if (FlutterFlags.isPersonalFlutterEnabled() && flutterTabState != null) {
            TabItemInfo info = getCurrentStateTabInfo();
            String key = info.getTag();
            if (info.getTabKey() != null) {
                key = info.getTabKey().getKey();
            }
            flutterTabState.setCurrentSubTab(tabTag.contains("@flutterpage"), key);
        }
        super.onTabChanged(tabTag);

        // Leaving the personal tab clears the forced-read flag on "group_mine". Entering that tab
        // marks the node read in the switch below.
        if (!"tag_personal@flutterpage".equals(tabTag)) {
            RedDotManager.getInstance().setNodeForceRead("group_mine", false);
        }
        if (FlutterFlags.isPersonalFlutterEnabled() && flutterTabState != null) {
            TabItemInfo info = getCurrentStateTabInfo();
            String key = info.getTag();
            if (info.getTabKey() != null) {
                key = info.getTabKey().getKey();
            }
            flutterTabState.onTabChange(tabTag.contains("@flutterpage"), key);
        }
        // Example: moving from card-mode bookshelf to the bookstore records the click
        // ("CardModeBookShelfView", "tab_store") and then sets currentTabName to
        // "HomeBookStoreState".
        switch (tabTag) {
            case "tag_bookshelf@flutterpage":
                StatisticsApi.recordClick(currentTabName, "tab_shelf");
                UTRecordApi.recordEvent(currentTabName, "tab_shelf");
                // 是否是卡片模式
                if (bookShelfState.isCardMode()) {
                    currentTabName = "CardModeBookShelfView";
                } else {
                    currentTabName = "ListModeBookShelfView";
                }
                break;
            case "tag_bookstore@flutterpage":
                StatisticsApi.recordClick(currentTabName, "tab_store");
                UTRecordApi.recordEvent(currentTabName, "tab_store");
                currentTabName = "HomeBookStoreState";
                break;
            case "tag_ranklist@flutterpage":
                StatisticsApi.recordClick(currentTabName, "tab_rank");
                UTRecordApi.recordEvent(currentTabName, "tab_rank");
                currentTabName = "HomeRankListState";
                break;
            case "tag_personal@flutterpage":
                RedDotManager.getInstance().markNodeRead("group_mine");
                StatisticsApi.recordClick(currentTabName, "tab_personal");
                UTRecordApi.recordEvent(currentTabName, "tab_personal");
                currentTabName = "HomePersonalState";
                break;
        }

        // The tab bar shadow is hidden only on the bookshelf in card mode and shown in every other
        // case.
        if (TextUtils.equals(tabTag, "tag_bookshelf@flutterpage")){
            View tabShadow = getTabShadow();
            if (tabShadow != null) {
                if (bookShelfState.isCardMode()) {
                    tabShadow.setVisibility(View.GONE);
                } else {
                    tabShadow.setVisibility(View.VISIBLE);
                }
            }

        } else {
            View tabShadow = getTabShadow();
            if (tabShadow != null) {
                tabShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the whole tab list and indexes it with getCurrentTab(), so the current index must
     * be in the range 0 to 3.
     */
    public TabItemInfo getCurrentStateTabInfo() {
        return getTabInfos().get(getCurrentTab());
    }

    /**
     * Linear search by TabKey key. For example, "tag_ranklist@flutterpage" gives 2. A key that
     * matches nothing gives 0, the bookshelf tab.
     */
    public int getTabIndex(String key) {
        final List<TabItemInfo> tabInfos = getTabInfos();
        for (int i = 0; i < tabInfos.size(); i++) {
            if (TextUtils.equals(tabInfos.get(i).getTabKey().getKey(), key)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void markForceRefresh() {
        this.forceRefresh = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps child views from receiving touch events until the bookshelf menu
        // animation is done.
        if (bookShelfState != null && bookShelfState.isMenuGoingToShow()) {
            // 书架菜单显示动画中禁止事件分发
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onTabClick(View view, String key, String oldKey) {
        // Only a repeated tap on the bookshelf tab does anything here, and it is passed on to the
        // bookshelf state. First taps and other keys are ignored.
        if (TextUtils.equals(key, oldKey)) {
            // 重复点击
            switch (key) {
                case "tag_bookshelf@flutterpage":
                    if (bookShelfState != null) {
                        bookShelfState.onTabSingleClicked();
                    }
                    break;
            }
        }
    }

    @Override
    public void onTabDoubleClick(View view, String key, String oldKey) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init.
        removeClickCallback("tag_bookshelf@flutterpage");
    }
}
