/*
 * Paged message list that loads more when scrolled, with pull-down refresh turned off. init fills
 * the adapter from the data manager's cache and fetches a page only when online and the cache is
 * empty. Each fetch result is appended to the adapter. updateUI then chooses between the loading,
 * network-error and empty views, and turns off scroll loading once the manager reports no more
 * pages. Tapping an item marks it read and opens its book comment detail.
 */
package com.melnetro.android.features.msgcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravadex.android.utils.CallbackUtils;
import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.UrlUtils;
import com.melnetro.android.app.PullToRefreshListBaseState;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.features.comment.BookCommentData;
import com.melnetro.android.features.comment.BookCommentDetailActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.Callback;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView;

import java.util.List;

/**
 * 消息列表界面。
 */
public class MessageState extends PullToRefreshListBaseState implements AdapterView.OnItemClickListener {
    /** 列表适配器。 */
    private MessageAdapter mAdapter;
    /** 消息记录的数据管理。 */
    private MessageDataManager mDataManager;

    /** 获取消息列表数据回调监听器。 */
    private Callback<List<MessageItem>> mOnFetchListResultListener;

    @Override
    public View createView(ViewGroup container, Bundle extras) {
        // Both flags are set before super.createView so that the base list state is built with
        // them.
        setPullRefreshEnabled(false);
        setScrollLoadEnabled(true);

        View view = super.createView(container, extras);

        // init reads mAdapter, which getAdapter assigns, so it is called after super.createView.
        init();

        return view;
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        mListView.setDivider(null);
        mListView.setSelector(R.drawable.bg_common_item_selector);
        mListView.setOnItemClickListener(this);

        EmptyView.Params params = new EmptyView.Params();
        params.setEmptyTextRes(R.string.message_empty);
        params.setIconRes(R.drawable.img_message_empty);
        setEmptyViewParams(params);
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Each call creates a new adapter and replaces the field, so mAdapter is always the
        // adapter most recently handed to the base class.
        mAdapter = new MessageAdapter(mContext);
        return mAdapter;
    }

    private void init() {
        mDataManager = MessageDataManager.getInstance();
        // startLoad is called before getCachedItems is read below.
        mDataManager.startLoad();

        mOnFetchListResultListener = new Callback<List<MessageItem>>() {
            @Override
            public void onResult(int code, String message, List<MessageItem> data) {
                Activity activity = getActivity();
                // Results that arrive after the activity is gone or finishing are dropped.
                if (activity == null || activity.isFinishing()) {
                    return ;
                }

                // Only code 1 with a non-empty list adds rows. Any other result still reaches
                // updateUI, so the loading view is dismissed even on failure.
                if (code == 1 && data != null && !data.isEmpty()) {
                    mAdapter.addAll(data);
                }

                updateUI(false);
            }
        };

        mAdapter.addAll(mDataManager.getCachedItems());
        // Example: offline with an empty cache, no fetch is made and updateUI(false) shows the
        // network-error view. Online with cached rows, the cache is shown and no fetch is made.
        if (NetworkUtils.isNetworkConnected() && mAdapter.isEmpty()) {
            doLoadMore();
        } else {
            updateUI(false);
        }
    }

    private void updateUI(boolean showLoading) {
        if (showLoading) {
            showLoadingView();
        } else {
            dismissLoadingView();
            mPullToRefreshListView.stopRefresh();
            // Once hasMore is false, scroll loading is switched off for this list. Nothing in this
            // class turns it back on.
            if (!mDataManager.hasMore()) {
                mPullToRefreshListView.setScrollLoadEnabled(false);
                mPullToRefreshListView.setHasMoreData(false);
            }
        }

        // With no rows and loading finished, the network-error view is shown when offline and the
        // empty view when online. Otherwise both are hidden.
        if (!showLoading && mAdapter.isEmpty()) {
            if (!NetworkUtils.isNetworkConnected()) {
                dismissEmptyView();
                showNetErrorView();
            } else {
                dismissNetErrorView();
                showEmptyView();
            }
        } else {
            dismissNetErrorView();
            dismissEmptyView();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshView<ListView> refreshView) {
        doLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
        // When FlagUtils.isClickable returns false, the click is ignored.
        if (!FlagUtils.isClickable()) {
            return ;
        }

        MessageItem item = mAdapter.getMessageItem(position);
        if (item != null) {
            // The item is marked read only on its first click. The row is refreshed locally and
            // the read status is recorded by msgId.
            if (!item.read) {
                item.read = true;
                mAdapter.notifyDataSetChanged();
                MessageStatusManager.getInstance().markRead(item.msgId);
            }

            BookCommentData commentData = new BookCommentData();
            commentData.setBookId(item.bookId);
            // The detail URL is sourceUrl with sourceParams appended, and the data is flagged as
            // coming from a message.
            commentData.setUrl(UrlUtils.appendParams(item.sourceUrl, item.sourceParams));
            commentData.setFromMessage(true);
            BookCommentDetailActivity.open(getContext(), commentData);
        }
    }

    @Override
    protected void onRetryClicked(View view) {
        doLoadMore();
    }

    private void doLoadMore() {
        // Being offline only shows a toast. loadList is still called, and its callback updates the
        // UI.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.no_network);
        }

        // 如果第一页没有数据，先显示一个全屏的Loading。
        if (mAdapter.isEmpty()) {
            updateUI(true);
        }

        // The same listener instance is used for every page request.
        mDataManager.loadList(getTaskManager(), CallbackUtils.wrap(mOnFetchListResultListener));
    }
}
