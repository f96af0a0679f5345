/*
 * Shows messages in a list that loads more on scroll but cannot be pulled down to refresh. On
 * creation it shows messages cached by the MessageDataManager singleton, and it fetches from the
 * network only if that cache is empty and a connection exists. Later pages are requested on
 * scrolling to the end or on retry. Every fetch result goes through one callback, which ends in
 * updateUI choosing among the loading, empty and network-error views. Tapping a message marks it
 * read and opens its comment detail page.
 */
package com.bravadex.tmreader.business.msgcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravadex.android.utils.CallbackUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.StringUtils;
import com.bravadex.tmreader.business.comment.BookCommentDetailActivity;
import com.bravadex.tmreader.business.comment.CommentDetailParams;
import com.bravadex.tmreader.common.framework.page.BasePullToRefreshListState;
import com.bravadex.tmreader.common.util.ToastUtils;
import com.bravadex.tmreader.common.ui.EmptyView;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.melnetro.android.main.R;

import java.util.List;

public class MessageState extends BasePullToRefreshListState implements AdapterView.OnItemClickListener{

    private MessageAdapter mAdapter;
    private MessageDataManager mDataManager;
    private ResultCallback<List<MessageItem>> mOnFetchListResultListener;

    @Override
    public View createView(ViewGroup parent, Bundle data) {
        // Pull-down refresh is off, so loading happens only by scrolling to the end of the list.
        setPullRefreshEnabled(false);
        setScrollLoadEnabled(true);
        View view = super.createView(parent, data);
        // init dereferences mAdapter, which is assigned only in getAdapter, so init must run after
        // getAdapter has been called.
        init();
        return view;
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        mListView.setDivider(null);
        mListView.setSelector(R.drawable.bg_common_item_selector);
        mListView.setOnItemClickListener(this);

        setEmptyViewParams(new EmptyView.Params().setMessageResId(R.string.message_empty).setImageResId(R.drawable.img_message_empty));
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new MessageAdapter(mContext);
        return mAdapter;
    }

    private void init(){
        mDataManager = MessageDataManager.getInstance();
        mDataManager.loadLocalMessages();
        // Results are ignored once the activity is gone or finishing. Only a non-empty first page
        // is appended, but every outcome, errors included, ends the loading state through
        // updateUI.
        mOnFetchListResultListener = new ResultCallback<List<MessageItem>>() {
            @Override
            public void onResult(int pageNumber, String errMsg, List<MessageItem> result) {
                Activity activity = MessageState.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (pageNumber == 1 && result != null && !result.isEmpty()) {
                    mAdapter.addAll(result);
                }
                updateUI(false);
            }
        };

        // Cached messages are shown first; the network is asked only when connected and the cache
        // gave nothing, and otherwise the view state is settled at once.
        mAdapter.addAll(mDataManager.getMessages());
        if (NetworkUtils.isNetworkConnected() && mAdapter.isEmpty()) {
            doLoadMore();
        } else {
            updateUI(false);
        }
    }

    /**
     * Passing true shows the loading view. Passing false hides it, ends the pull-up footer, and
     * turns scroll loading off once the manager reports no more pages. The overlay then follows:
     * hidden while loading or when there are items, the network error when empty and offline, and
     * the empty view when empty and online.
     */
    private void updateUI(boolean isLoading) {
        if (isLoading) {
            showLoadingView();
        } else {
            dismissLoadingView();
            mPullToRefreshListView.onPullUpRefreshComplete();
            if (!mDataManager.hasMore()) {
                mPullToRefreshListView.setScrollLoadEnabled(false);
                mPullToRefreshListView.setHasMoreData(false);
            }
        }

        if (isLoading || !mAdapter.isEmpty()) {
            dismissNetErrorView();
            dismissEmptyView();
        } else if (!NetworkUtils.isNetworkConnected()) {
            dismissEmptyView();
            showNetErrorView();
        } else {
            dismissNetErrorView();
            showEmptyView();
        }
    }

    @Override
    public void onPullUpToRefresh(com.bravadex.android.ui.pullrefresh.PullRefreshBase<ListView> refreshView) {
        doLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickUtils.isValidClick()) {
            return;
        }
        MessageItem item = mAdapter.getMessage(position);
        if (item == null) {
            return;
        }

        // The item is marked read locally and redrawn at once, then recorded with
        // MessageReadTracker.
        if (!item.isRead) {
            item.isRead = true;
            mAdapter.notifyDataSetChanged();
            MessageReadTracker.getInstance().markRead(item.messageId);
        }

        // 跳转到评论详情页面
        CommentDetailParams param = new CommentDetailParams();
        param.setBookId(item.bookId);
        // Passes whichever of commentId and replyId StringUtils.firstNotEmpty picks, checking them
        // in that order.
        param.setCommentId(StringUtils.firstNotEmpty(item.commentId, item.replyId));
        param.setFromMessage(true);
        BookCommentDetailActivity.open(getContext(), param);
    }

    @Override
    protected void onRetryClicked(View view) {
        doLoadMore();
    }

    private void doLoadMore() {
        // Being offline only shows a toast; the fetch is still issued, and its callback settles
        // the view.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.no_network);
        }
        // The full loading view is shown only for an empty list, so loading more below existing
        // items leaves them visible.
        if (mAdapter.isEmpty()) {
            updateUI(true);
        }
        mDataManager.fetchMessages(getTaskManager(), CallbackUtils.wrap(mOnFetchListResultListener));
    }
}
