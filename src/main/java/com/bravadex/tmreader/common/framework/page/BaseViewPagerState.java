/*
 * Abstract page state that hosts several child page states. With one page it shows that page's
 * view directly; with two or more it builds a TabViewPager with one tab per page. initView copies
 * the list from getViewPagerInfos, and all children share one SimpleActivityContext created in
 * onCreateView. mLastPosition tracks the selected page: onPageSelected resumes the new page and
 * pauses the old one. onResume and onPause forward the host's lifecycle only to the selected page,
 * while onDestroy destroys every child.
 */
package com.bravadex.tmreader.common.framework.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ui.base.R;
import com.bravadex.android.ui.common.viewpager.AbstractPagerAdapterImpl;
import com.bravadex.android.ui.common.viewpager.PagerTabBar;
import com.bravadex.android.ui.common.viewpager.PagerTabItem;
import com.bravadex.android.ui.common.viewpager.TabViewPager;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.app.SystemBarTintHost;
import com.bravadex.tmreader.ui.state.ActivityState;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewPagerState extends AbstractActionBarState {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "ViewPagerBaseState";
    protected PagerTabBar.TabAdapter mTabAdapter;
    private List<ViewPagerInfo> mViewPagerInfos;
    /**
     * Index of the selected page, which is -1 until a page is selected; the current-page getters
     * also read it.
     */
    private int mLastPosition;
    private SimpleActivityContext mSimpleActivityContext;
    /**
     * The value -1 means not set, and only positive values are passed to the tab bar.
     */
    private int mTabBarHeight;
    private int mTabBarContainerBackgroundResId;

    public BaseViewPagerState() {
        mViewPagerInfos = new ArrayList<ViewPagerInfo>();
        mLastPosition = -1;
        mTabBarHeight = -1;
        mTabBarContainerBackgroundResId = -1;
    }

    @Override
    protected View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                final Bundle savedInstanceState) {
        mSimpleActivityContext = new SimpleActivityContext(getContext());
        return initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the selected page follows the host's resume, and only if it is initialized and not
        // already resumed, so it is not resumed a second time here.
        final int position = mLastPosition;
        if (position >= 0 && position < mViewPagerInfos.size()) {
            final ViewPagerInfo viewPagerInfo = mViewPagerInfos.get(position);
            if (viewPagerInfo != null && viewPagerInfo.pageState != null) {
                if (viewPagerInfo.pageState.isInitialized() && !viewPagerInfo.pageState.isResumed()) {
                    viewPagerInfo.pageState.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final int position = mLastPosition;
        if (position >= 0 && position < mViewPagerInfos.size()) {
            final ViewPagerInfo viewPagerInfo = mViewPagerInfos.get(position);
            if (viewPagerInfo != null && viewPagerInfo.pageState != null) {
                if (viewPagerInfo.pageState.isInitialized() && viewPagerInfo.pageState.isResumed()) {
                    viewPagerInfo.pageState.onPause();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every child is destroyed, whether or not it is selected and even if it was never shown.
        for (final ViewPagerInfo viewPagerInfo : mViewPagerInfos) {
            if (viewPagerInfo != null && viewPagerInfo.pageState != null) {
                viewPagerInfo.pageState.onDestroy();
            }
        }
    }

    /**
     * 设置tab栏的高度
     */
    public void setTabBarHeight(int tabBarHeight) {
        mTabBarHeight = tabBarHeight;
    }

    /**
     * 设置tab栏容器的背景资源id
     */
    public void setTabBarContainerBackground(int resId) {
        mTabBarContainerBackgroundResId = resId;
    }

    /**
     * Returns null, logging in debug builds, when the subclass supplies a null or empty list;
     * otherwise mViewPagerInfos is replaced with a copy of that list. For example, one entry
     * yields the child's own view and three entries yield a three-tab pager.
     */
    public View initView() {
        View contentView = null;
        final List<ViewPagerInfo> viewPagerInfos = getViewPagerInfos();
        if (viewPagerInfos != null && viewPagerInfos.size() > 0) {
            mViewPagerInfos.clear();
            mViewPagerInfos.addAll(viewPagerInfos);
            if (viewPagerInfos.size() == 1) {
                // 只有一个页面的时候，直接将子页面内容作为容器的内容
                contentView = initSingleView(mViewPagerInfos);
            } else {
                contentView = initViewPagers(mViewPagerInfos);
            }
        }
        if (contentView != null) {
            return contentView;
        } else if (DEBUG) {
            LogUtils.e(TAG, "error! contentView empty!!");
        }
        return null;
    }

    private View initSingleView(List<ViewPagerInfo> viewPagerInfos) {
        if (viewPagerInfos != null && viewPagerInfos.size() > 0) {
            final ViewPagerInfo viewPagerInfo = viewPagerInfos.get(0);
            if (viewPagerInfo != null && viewPagerInfo.pageState != null) {
                // The single page's view is created with the shared context, then
                // onPageSelected(0) resumes it and sets mLastPosition to 0.
                final View contentView = ActivityState.createViewIfNeed(viewPagerInfo.pageState, null,
                        mSimpleActivityContext);
                onPageSelected(0);
                return contentView;
            }
        }
        return null;
    }

    private View initViewPagers(List<ViewPagerInfo> viewPagerInfos) {
        if (viewPagerInfos != null && viewPagerInfos.size() > 1) {
            TabViewPager tabViewPager = new TabViewPager(getContext());
            mTabAdapter = new PagerTabBar.TabAdapter(getContext());
            for (ViewPagerInfo viewPagerInfo : viewPagerInfos) {
                PagerTabItem pagerTabItem = new PagerTabItem();
                pagerTabItem.setTitle(viewPagerInfo.title);
                pagerTabItem.setTextSize((int) getResources().getDimension(R.dimen.common_ui_pager_tab_item_textsize));
                // Each child is initialized up front with the shared context and no saved state,
                // so every tab's state is initialized before any tab is shown.
                viewPagerInfo.pageState.initialize(mSimpleActivityContext, null);
                mTabAdapter.addItem(pagerTabItem);
            }
            tabViewPager.setTabAdapter(mTabAdapter);
            // The initial index is stored before the adapter is attached; the host's onResume then
            // resumes that page if it is initialized and not yet resumed.
            mLastPosition = getInitSelectedPosition();
            tabViewPager.setAdapter(new ViewPagerAdapter(mSimpleActivityContext, viewPagerInfos), mLastPosition);
            tabViewPager.build();
            tabViewPager.setTabChangeListener(new TabViewPager.TabChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    BaseViewPagerState.this.onPageSelected(page);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    BaseViewPagerState.this.onPageScrollStateChanged(state);

                }
            });

            // Height and background are applied only when set to positive values, so the -1
            // defaults leave the TabViewPager's own settings.
            if (mTabBarHeight > 0) {
                tabViewPager.setTabBarHeight(mTabBarHeight);
            }

            if (mTabBarContainerBackgroundResId > 0) {
                tabViewPager.setTabBarContainerBackground(mTabBarContainerBackgroundResId);
            }
            return tabViewPager;
        }
        return null;
    }

    protected void onPageScrollStateChanged(int state) {
    }

    /**
     * Resumes the newly selected page before pausing the previous one, then records the index and
     * calls the ViewPagerInfo hook. For example, moving from 0 to 2 resumes page 2, pauses page 0
     * and sets mLastPosition to 2, while reselecting 2 pauses nothing. An out-of-range position
     * skips the resume and passes null to the hook.
     */
    protected void onPageSelected(int position) {
        ViewPagerInfo viewPagerInfo = null;
        if (position >= 0 && position < mViewPagerInfos.size()) {
            viewPagerInfo = mViewPagerInfos.get(position);
            if (viewPagerInfo != null && viewPagerInfo.pageState != null
                    && !viewPagerInfo.pageState.isResumed()) {
                viewPagerInfo.pageState.onResume();
            }
        }
        if (mLastPosition != position && mLastPosition >= 0 && mLastPosition < mViewPagerInfos.size()) {
            final ViewPagerInfo lastViewPagerInfo = mViewPagerInfos.get(mLastPosition);
            if (lastViewPagerInfo != null && lastViewPagerInfo.pageState != null) {
                if (lastViewPagerInfo.pageState.isResumed()) {
                    lastViewPagerInfo.pageState.onPause();
                }
            }
        }
        mLastPosition = position;
        onPageSelected(viewPagerInfo);
    }

    /**
     * 子页面切换回调
     */
    protected void onPageSelected(ViewPagerInfo viewPagerInfo) {
    }

    /**
     * 获取当前页的索引
     */
    public int getCurrentPageIndex() {
        return mLastPosition;
    }

    /**
     * 获取当前页的信息
     */
    public ViewPagerInfo getCurrentViewPagerInfo() {
        // Requires a selected page, because List.get throws for the initial -1.
        return mViewPagerInfos.get(mLastPosition);
    }

    /**
     * 获取当前页的页面状态实例
     */
    public AbstractActionBarState getCurrentPageState() {
        // Has the same precondition as above, and returns null only when the stored entry itself
        // is null.
        final ViewPagerInfo viewPagerInfo = mViewPagerInfos.get(mLastPosition);
        if (viewPagerInfo != null) {
            return viewPagerInfo.pageState;
        }
        return null;
    }

    /**
     * 获取首选被显示到前台的tab索引
     */
    protected int getInitSelectedPosition() {
        // Subclasses override this to open on another tab; only the multi-tab path uses it, and
        // the single-page path selects 0.
        return 0;
    }

    public abstract List<ViewPagerInfo> getViewPagerInfos();

    /**
     * Pager adapter over the child states that skips entries whose pageState is null, so positions
     * index the filtered list. Views come from createViewIfNeed with the shared context.
     * destroyItemView does nothing, so the children are torn down only by the host's onDestroy.
     */
    private static class ViewPagerAdapter extends AbstractPagerAdapterImpl {

        private final List<AbstractActionBarState> mViewPagerInfos;
        private SimpleActivityContext mSimpleActivityContext;

        ViewPagerAdapter(SimpleActivityContext simpleActivityContext, List<ViewPagerInfo> viewPagerInfos) {
            mViewPagerInfos = new ArrayList<AbstractActionBarState>();
            mSimpleActivityContext = simpleActivityContext;
            for (final ViewPagerInfo viewPagerInfo : viewPagerInfos) {
                if (viewPagerInfo.pageState != null) {
                    mViewPagerInfos.add(viewPagerInfo.pageState);
                }
            }
        }

        @Override
        public int getCount() {
            return mViewPagerInfos.size();
        }

        @Override
        protected View createItemView(ViewGroup container, int position) {
            View contentView = null;
            final AbstractActionBarState pageState = mViewPagerInfos.get(position);
            contentView = ActivityState.createViewIfNeed(pageState, null, mSimpleActivityContext);
            return contentView;
        }

        @Override
        protected void destroyItemView(View view, int position) {
        }
    }

    /**
     * Describes one page: an id, a tab title and the child state that supplies its view and
     * lifecycle; this class never reads id.
     */
    public static class ViewPagerInfo {
        public String id;
        public String title;
        public AbstractActionBarState pageState;

        public ViewPagerInfo(String id, String title, AbstractActionBarState pageState) {
            super();
            this.id = id;
            this.title = title;
            this.pageState = pageState;
        }

    }

    /**
     * Activity context handed to every child. It takes the system bar tint manager from the
     * wrapped context when that context is a SystemBarTintHost, and otherwise falls back to the
     * base implementation.
     */
    private static class SimpleActivityContext extends ActivityState.ActivityContext {
        SimpleActivityContext(final Context context) {
            super(context);
        }

        @Override
        public BaseSystemBarTintManager getSystemBarTintManager() {
            final Context context = getContext();
            if (context instanceof SystemBarTintHost) {
                final SystemBarTintHost tintHost = (SystemBarTintHost) context;
                return tintHost.getSystemBarTintManager();
            }
            return super.getSystemBarTintManager();
        }
    }
}
