/*
 * Shows the drawer panel: the filter bar over a list of marks, or a loading, error or empty state
 * in the shared exception layout. loadMarks asks the presenter for all items. If there are none,
 * the load state picks loading, error or empty. Otherwise the full list goes to the filter bar and
 * the list shows the items for the current filter. requestRefresh posts through a main-looper
 * handler, so a refresh runs on the UI thread.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.LoadingView;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.List;

/**
 * 书签与笔记列表视图.
 */
public class MarkListView extends LinearLayout {

    /** 上下文. */
    private Context mContext;

    /** 主题. */
    private ThemePalette theme;

    /** 过滤器视图. */
    private BookmarkFilterView filterView;

    /** 列表视图. */
    private RecyclerView recyclerView;

    /** 顶部边距视图. */
    private View topMarginView;

    /** 异常视图. */
    private LinearLayout exceptionLayout;

    /** 数据加载视图. */
    private LoadingView loadingView;

    /** 异常信息. */
    private TextView exceptionText;

    /** 异常刷新按钮. */
    private TextView exceptionButton;

    /** 空图标. */
    private ImageView emptyImage;

    /** 适配器. */
    private MarkItemAdapter adapter;

    /** 资源处理器. */
    private final Resources mResources;

    /** Drawer Presenter. */
    private MarkDrawerContract.DrawerPresenter drawerPresenter;

    /** 刷新的handler. */
    private Handler handler;

    /** 刷新的message. */
    private final int refreshWhat = 0x2001;

    public MarkListView(Context context) {
        this(context, null);
    }

    public MarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler uses the main looper, so refresh work happens on the UI thread; messages
        // other than refreshWhat are ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == refreshWhat) {
                    onRefreshMessage();
                }
            }
        };
        this.mContext = context;
        mResources = mContext.getResources();
        // 初始化view
        initView(context);
        // 初始化adapter
        initAdapter(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.menu_mark_list, this);
        topMarginView = findViewById(R.id.top_margin);
        // Sets the top spacer to the status bar height. onRefreshMessage makes it visible when a
        // cutout is available.
        topMarginView.getLayoutParams().height = CommonUtils.getStatusBarHeight(mContext);
        recyclerView = this.findViewById(R.id.list_book_label);
        exceptionLayout = (LinearLayout) this.findViewById(R.id.ll_exception);
        loadingView = (LoadingView) this.findViewById(R.id.iv_loading_icon);
        exceptionText = (TextView) this.findViewById(R.id.exception_text);
        exceptionButton = (TextView) this.findViewById(R.id.exception_button);
        emptyImage = (ImageView) this.findViewById(R.id.empty_image);
        exceptionButton.setSelected(true);
        initFilterView();
    }

    private void initFilterView() {
        filterView = this.findViewById(R.id.ll_book_label_filter);
        filterView.setOnFilterChangeListener(new BookmarkFilterView.OnFilterChangeListener() {
            @Override
            public void onFilterChanged() {
                // A new filter refills the list from the top, since the old scroll position may
                // not exist in the filtered list.
                refreshFilter();
                recyclerView.scrollToPosition(0);
            }
        });

    }

    private void initAdapter(Context context) {
        adapter = new MarkItemAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    public void setDrawerPresenter(MarkDrawerContract.DrawerPresenter drawerPresenter) {
        this.drawerPresenter = drawerPresenter;
        // The presenter goes to the filter bar and to the adapter, which passes it to label and
        // note holders when they are created.
        filterView.setDrawerPresenter(drawerPresenter);
        adapter.setDrawerPresenter(drawerPresenter);
    }

    public void hideFilters() {
        filterView.hideFilters();
    }

    public void reload() {
        loadMarks();
    }

    private void onRefreshMessage() {
        // A refresh that arrives before a presenter is set is dropped.
        if (drawerPresenter == null) {
            return;
        }

        // 如果是刘海屏，显示刘海屏偏移
        if (CutoutScreenAdapter.isCutoutAvailable()) {
            topMarginView.setVisibility(VISIBLE);
        }
        this.loadMarks();
    }

    /**
     * 更新主题.
     *
     * @param theme 主题.
     */
    public void applyTheme(ThemePalette theme, boolean nightMode) {
        // Skips the update when the background color is unchanged, so a theme that differs only in
        // other colors or in nightMode is not applied.
        if (this.theme != null && this.theme.getBackgroundColor() == theme.getBackgroundColor()) {
            return;
        }
        this.theme = theme;
        adapter.setTheme(this.theme, nightMode);
        setBackgroundResource(this.theme.getTintColor());
        TintUtils.setBackgroundTintListRes(exceptionButton, this.theme.getDividerColor());
        exceptionButton.setTextColor(ContextCompat.getColor(mContext, this.theme.getTintColor()));
        exceptionText.setTextColor(ContextCompat.getColor(mContext, this.theme.getLinkColor()));
        // Needs the presenter to be set first.
        emptyImage.setImageResource(drawerPresenter.getEmptyImageResId(this.theme, nightMode));
        filterView.applyTheme(theme, nightMode);
    }

    /**
     * 显示loading.
     */
    public void showLoading() {
        // Resets the filter to "all" and hides the bar while loading.
        filterView.reset();
        recyclerView.setVisibility(GONE);
        emptyImage.setVisibility(GONE);
        exceptionLayout.setVisibility(VISIBLE);
        exceptionText.setText(mResources.getText(R.string.label_loading));
        exceptionButton.setVisibility(GONE);
        loadingView.show();
    }

    /**
     * 暂无标签提示.
     */
    private void showEmptyView() {
        recyclerView.setVisibility(GONE);
        exceptionLayout.setVisibility(VISIBLE);
        loadingView.dismiss();
        emptyImage.setVisibility(VISIBLE);
        exceptionText.setText(drawerPresenter.getEmptyText());
        exceptionButton.setVisibility(GONE);
    }

    private void refreshFilter() {
        List<MarkItem> items = filterView.getFilterLabel();
        // An empty result leaves the filter bar as it was, so the other filters stay reachable.
        if (CollectionUtils.isEmpty(items)) {
            showEmptyView();
        } else {
            filterView.setVisibility(VISIBLE);
            exceptionLayout.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            adapter.setMarkItemList(items);
        }
    }

    /**
     * 显示点击刷新.
     */
    private void showFetchError() {
        filterView.reset();
        recyclerView.setVisibility(GONE);
        emptyImage.setVisibility(GONE);
        exceptionLayout.setVisibility(VISIBLE);
        loadingView.dismiss();
        exceptionText.setText(mResources.getString(R.string.book_label_fetch_error));
        exceptionButton.setVisibility(VISIBLE);
        // On retry, the presenter is asked to retry and the view switches to loading right away;
        // the list itself refreshes only on a later reload or requestRefresh.
        exceptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerPresenter.retryLoad();
                showLoading();
            }
        });
    }

    public void requestRefresh() {
        // Goes through the handler so the load runs later on the main thread.
        handler.sendMessage(handler.obtainMessage(refreshWhat));
    }

    public void loadMarks() {
        // -1 fetches the unfiltered list, used both to choose a state and to decide which filters
        // are available.
        List<MarkItem> items = drawerPresenter.getMarkItems(-1);
        if (CollectionUtils.isEmpty(items)) {
            int loadState = drawerPresenter.getLoadState();
            // State 0 shows loading and state 2 shows the retry error; any other state shows the
            // empty view with the filter reset.
            if (loadState == 0) {
                showLoading();
            } else if (loadState == 2) {
                showFetchError();
            } else {
                filterView.reset();
                showEmptyView();
            }
        } else {
            filterView.setVisibility(VISIBLE);
            // Called before getFilterLabel so the count and enabled buttons reflect the full list,
            // while the current filterType is kept.
            filterView.setMarkItemList(items);
            items = filterView.getFilterLabel();
            // For example, if the red filter is active and no red items remain, the empty view
            // appears while the bar stays visible.
            if (CollectionUtils.isEmpty(items)) {
                showEmptyView();
            } else {
                filterView.setVisibility(VISIBLE);
                exceptionLayout.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
                adapter.setMarkItemList(items);
            }
        }
    }

}
