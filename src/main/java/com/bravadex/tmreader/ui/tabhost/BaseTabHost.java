/*
 * Builds a concrete tab bar on top of the state tab host. The constructor inflates a layout, then
 * adds one tab per TabItemInfo from the subclass, each backed by the ActivityState the subclass
 * creates for its tag. Each indicator is a custom clickable view whose handler tells single taps
 * from double taps and reports them to callbacks registered under the tab's key before any tab
 * switch. Indicators are indexed by key so badges can be toggled. setActivityContext must be
 * called before a tab is first shown, and the bar can be hidden or shown with the content padding
 * adjusted to match.
 */
package com.bravadex.tmreader.ui.tabhost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bravadex.android.utils.ViewUtils;
import com.bravadex.tmreader.ui.state.ActivityContext;
import com.bravadex.tmreader.ui.state.ActivityState;
import com.melnetro.android.lib.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public abstract class BaseTabHost extends AbstractStateTabHost {

    private HashMap<Object, View> tabViewsByTag;
    /**
     * Indicator views by TabKey key, read by getTabViewByKey and setTabNewBadge; a later tab with
     * the same key replaces an earlier one.
     */
    private HashMap<Object, View> tabViewsByKey;

    private HashMap<String, OnTabChangeListener> tabChangeListeners;
    /**
     * Read by each click handler through its host at click time, so callbacks can be added or
     * removed after the tabs are built.
     */
    private HashMap<String, TabClickCallback> tabClickCallbacks;

    //UI
    private View tabRoot;
    //tab的背景阴影
    private ImageView tabShadow;

    /**
     * Handed to the parent host when a tab state is initialized; while null, a tab shown for the
     * first time stays unloaded.
     */
    private ActivityContext activityContext;
    /**
     * Bottom padding that showTabBar applies to the content frame; it starts at the tab bar height
     * dimension.
     */
    private int contentPaddingBottom;

    public BaseTabHost(Context context) {
        this(context, null);
    }

    /**
     * Overrides of getTabInfos and createTabState are called from this constructor, before the
     * subclass's own fields are initialized.
     */
    public BaseTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        inflateLayout();
        setupTabs();
    }

    @Override
    protected ActivityContext getActivityContext() {
        return activityContext;
    }

    private void init() {
        tabViewsByTag = new HashMap<Object, View>();
        tabViewsByKey = new HashMap<Object, View>();
        tabChangeListeners = new HashMap<String, OnTabChangeListener>();
        tabClickCallbacks = new HashMap<String, TabClickCallback>();
        // getDimension returns a float, and the cast drops any fraction.
        contentPaddingBottom = (int) getResources().getDimension(R.dimen.tabhost_bar_height);
    }

    /**
     * 设置一个{@link com.bravadex.tmreader.ui.state.ActivityContext}来初始化tab对应的{@link ActivityState}
     */
    public void setActivityContext(ActivityContext activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * 返回控制tab的{@link com.bravadex.tmreader.ui.state.ActivityState}
     */
    protected abstract ActivityState createTabState(String tabName);

    protected abstract List<TabItemInfo> getTabInfos();

    public void setupTabs() {
        // Runs after inflateLayout, so initLayout searches the inflated views for the tab widget
        // and content frame before building its own.
        setupWithContainer(getContext(), R.id.home_tab_content);
        List<TabItemInfo> tabInfos = getTabInfos();
        if (null != tabInfos) {
            for (TabItemInfo tabItemInfo : tabInfos) {
                // Each tab's state is created once here from its tag; a null list adds no tabs.
                ActivityState state = createTabState(tabItemInfo.getTag());
                addTab2(state, tabItemInfo, null);
            }
        }
        TabWidget tabWidget = getTabWidget();
        if (tabWidget != null) {
            tabWidget.setDividerDrawable(null);
            tabWidget.setBackgroundResource(R.drawable.img_tab_bar_bg);
        }
    }

    public void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tabhost_layout, this);
        tabRoot = findViewById(R.id.tab_root);
        tabShadow = (ImageView) findViewById(R.id.home_tab_shadow);
    }

    /**
     * 设置tab container的背景
     */
    protected void setTabWidgetBackground(Drawable drawable) {
        TabWidget tabWidget = getTabWidget();
        if (tabWidget != null) {
            ViewCompat.setBackground(tabWidget, drawable);
        }
    }

    protected void setTabShadowHeight(int height) {
        ViewUtils.setSize(tabShadow, -99999, height);
    }

    /**
     * 设置tab的中阴影部分
     */
    protected void setTabShadowBackground(Drawable drawable) {
        if (tabShadow != null) {
            ViewCompat.setBackground(tabShadow, drawable);
        }
    }


    public ImageView getTabShadow() {
        return tabShadow;
    }

    /**
     * Registers one tab with no extras and returns its indicator so callers can adjust it.
     */
    protected View addTab2(ActivityState activityState, TabItemInfo tabItemInfo, TabFilter tabFilter) {
        TabSpec tabSpec = newTabSpec(tabItemInfo.getTag());
        View tabIndicator = createTabView(tabItemInfo);
        tabSpec.setIndicator(tabIndicator);
        addTabEntry(tabSpec, activityState, null, tabFilter);
        return tabIndicator;
    }

    /**
     * getTabKey must be non-null here. The indicator gets the tab's tag as its view tag and the
     * info's id as its view id.
     */
    private View createTabView(TabItemInfo tabItemInfo) {
        String tag = tabItemInfo.getTag();
        TabItemView tabItemView = new TabItemView(getContext());
        tabItemView.bindTab(this, tabItemInfo.getTabKey().getKey());
        ViewCompat.setBackground(tabItemView, tabItemInfo.getIndicatorBackground());
        tabItemView.setGravity(Gravity.CENTER);
        // fillTabView inflates with attachToRoot set to true, so by default it returns tabItemView
        // itself, and the tag and id land on that view.
        View view = fillTabView(tabItemInfo, tabItemView);

        view.setTag(tag);
        view.setId(tabItemInfo.getId());
        tabViewsByTag.put(tag, view);
        tabViewsByKey.put(tabItemInfo.getTabKey().getKey(), view);
        return view;
    }

    /**
     * Subclasses may override this to use another item layout. The default fills the icon, text
     * and text color, and gives the item zero width with weight 1 so items share the widget's
     * width equally.
     */
    protected View fillTabView(TabItemInfo tabItemInfo, ViewGroup tabItemView) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.tab_item_layout, tabItemView, true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        ((ImageView)view.findViewById(R.id.home_tab_item_imageview)).setImageDrawable(tabItemInfo.getIcon());
        ((TextView)view.findViewById(R.id.home_tab_item_textview)).setText(tabItemInfo.getText());
        ((TextView)view.findViewById(R.id.home_tab_item_textview)).setTextColor(tabItemInfo.getTextColor());
        return view;
    }

    public View getTabViewByKey(String tabKey) {
        return tabViewsByKey.get(tabKey);
    }

    /**
     * Unknown keys and item layouts without the badge view are ignored.
     */
    public void setTabNewBadge(String tabKey, boolean isShow) {
        View tab = tabViewsByKey.get(tabKey);
        if (tab == null) {
            return;
        }
        View tabItemNew = tab.findViewById(R.id.home_tab_item_new);
        if (tabItemNew != null) {
            tabItemNew.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setCurrentTabIndex(int currentTabIndex) {
        int oldSelectedIndex = getCurrentTab();
        if (oldSelectedIndex == currentTabIndex) {
            return;
        }
        setCurrentTab(currentTabIndex);
    }

    public void putClickCallback(String key, TabClickCallback callback) {
        tabClickCallbacks.put(key, callback);
    }

    public void removeClickCallback(String key) {
        tabClickCallbacks.remove(key);
    }

    /**
     * Its own handler stays installed as the real click listener. setOnClickListener only sets the
     * handler's inner listener, so the platform TabWidget's tab-switch listener runs behind the
     * double-tap check.
     */
    private static class TabItemView extends RelativeLayout {
        TabClickHandler clickHandler;

        public TabItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            clickHandler = new TabClickHandler();
            // Calls super because the override below would store the handler as its own inner
            // listener.
            super.setOnClickListener(clickHandler);
        }

        public void bindTab(BaseTabHost tabHost, String tabKey) {
            clickHandler.host = tabHost;
            clickHandler.tabKey = tabKey;
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            clickHandler.clickListener = l;
        }
    }

    private static class TabClickHandler implements OnClickListener {

        private static final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        /**
         * Shared by all handlers, so a double tap counts only when both clicks hit the same view;
         * held weakly so it does not keep a removed view alive.
         */
        static WeakReference<View> lastClickedView = new WeakReference<View>(null);

        long lastClickTime = 0;
        OnClickListener clickListener;
        BaseTabHost host;
        String tabKey;

        /**
         * With a 300 ms timeout, taps on one tab at 1000 and 1250 ms make a double click (250 ≤
         * 300), so the second tap neither switches tabs nor calls onTabClick. A third tap at 1400
         * ms is 150 ms after the last one and counts as a double click again.
         */
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastClickTime <= doubleTapTimeout)
                    && lastClickedView.get() == v) {
                // 双击事件
                handleDoubleClick(v);
            } else {
                dispatchClick(v);
            }
            // Updated after single and double clicks alike, so quick taps keep chaining.
            lastClickedView.clear();
            lastClickedView = new WeakReference<View>(v);
            lastClickTime = currentTime;
        }

        /**
         * onTabClick runs before the inner listener, so it receives the tag that was current
         * before any switch. The inner listener is skipped when the host reports tabKey as
         * intercepted.
         */
        private void dispatchClick(View v) {
            if (tabKey != null && host != null) {
                TabClickCallback callback = host.tabClickCallbacks.get(tabKey);
                if (callback != null) {
                    callback.onTabClick(v, tabKey, host.getCurrentTabTag());
                }
            }
            if (host == null || !host.shouldInterceptTab(tabKey)) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        }

        /**
         * Only notifies the callback; the second tap of a double tap never reaches the inner
         * listener.
         */
        private void handleDoubleClick(View v) {
            if (tabKey != null && host != null) {
                TabClickCallback callback = host.tabClickCallbacks.get(tabKey);
                if (callback != null) {
                    callback.onTabDoubleClick(v, tabKey, host.getCurrentTabTag());
                }
            }
        }
    }

    public interface TabClickCallback {
        /**
         * 点击该tab。
         * <p/>
         * 当{@code tabKey}与{@code currentTabKey}相等时，说明点击的是当前tab
         *
         * @param tab           点击的tab
         * @param tabKey        点击的tab的key
         * @param currentTabKey 当前tab的key
         */
        void onTabClick(View tab, String tabKey, String currentTabKey);

        /**
         * 双击该tab。
         *
         * @param tab           点击的tab
         * @param tabKey        点击的tab的key
         * @param currentTabKey 当前tab的key
         */
        void onTabDoubleClick(View tab, String tabKey, String currentTabKey);
    }

    /**
     * Also clears the content's bottom padding; nothing happens when the layout has no tab_root
     * view.
     */
    public void hideTabBar() {
        if (tabRoot != null) {
            tabRoot.setVisibility(View.GONE);
            ViewGroup contentContainer = getTabContentContainer();
            if (contentContainer != null) {
                contentContainer.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void showTabBar() {
        if (tabRoot != null) {
            tabRoot.setVisibility(View.VISIBLE);
            ViewGroup contentContainer = getTabContentContainer();
            if (contentContainer != null) {
                contentContainer.setPadding(0, 0, 0, contentPaddingBottom);
            }
        }
    }

    /**
     * Takes effect on the next showTabBar call.
     */
    public void setContentPaddingBottom(int contentPaddingBottom) {
        this.contentPaddingBottom = contentPaddingBottom;
    }
}
