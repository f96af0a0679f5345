/*
 * Shows the bookshelf as a vertical list and swaps in a lazily inflated empty view when there are
 * no items. setData feeds ListModeAdapter and jumps to the top when the contents change, and row
 * taps and long presses come back through the ListItemHost methods to the presenter. Rows also ask
 * this view whether select mode is on. setSelectMode and setAllItemsSelected update visible rows
 * directly and have the adapter rebind the rest. show and hide run enter and exit animations, keep
 * the animating flag set until they finish, and report page appear and disappear to UT analytics.
 */
package com.bravadex.tmreader.business.bookshelf.content.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardDataUtils;
import com.bravadex.tmreader.business.bookshelf.content.list.item.ListItemContract;
import com.bravadex.tmreader.business.bookshelf.content.list.item.ListModeAdapter;
import com.bravadex.tmreader.business.bookshelf.content.list.item.ListModeViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.listener.Marker;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.view.BookShelfItemAnimator;
import com.bravadex.tmreader.business.bookshelf.view.ViewAnimHelper;
import com.melnetro.android.main.R;
import com.ut.mini.UTAnalytics;

import java.util.ArrayList;
import java.util.List;

public class BookShelfListView extends ConstraintLayout implements ListItemContract.ListItemHost {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Stays null until updateEmptyView first inflates the stub. While it is visible, show and hide
     * animate it instead of the list.
     */
    private View mEmptyView;
    private View backgroundView, titleShadowView;
    private BookShelfListContract.BookShelfListPresenter presenter;
    private ListModeAdapter adapter;
    /**
     * Rows read this through isSelectMode while binding, so it has to change before rows are
     * rebound.
     */
    private boolean selectMode = false;
    /**
     * Set by show or hide and cleared when that list animation ends, so isAnimating reports true
     * for the whole run.
     */
    private boolean animating;
    /**
     * Holds a copy of the last list passed to setData and is used only to tell whether the next
     * list differs.
     */
    private List<BookMarkInfo> dataList = new ArrayList<>();
    /**
     * Kept in a field so callers can register a finish listener through
     * setAnimationFinishListener.
     */
    private BookShelfItemAnimator itemAnimator;

    public BookShelfListView(Context context) {
        this(context, null);
    }

    public BookShelfListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the merge layout into this view, then wires the recycler with a vertical layout
     * manager, a cache of 12 off-screen item views, and move and remove durations taken from
     * integer resources.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.merger_bookshelf_layout_list_mode, this);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView = findViewById(R.id.bookshelf_list_mode_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setItemViewCacheSize(12);
        itemAnimator = new BookShelfItemAnimator(recyclerView);
        itemAnimator.setMoveDuration(getResources().getInteger(R.integer.bookshelf_list_move_animation_duration));
        itemAnimator.setRemoveDuration(getResources().getInteger(R.integer.bookshelf_list_delete_animation_duration));
        recyclerView.setItemAnimator(itemAnimator);
        backgroundView = findViewById(R.id.bookshelf_list_bg);
        titleShadowView = findViewById(R.id.title_shadow_gradient);
        // The title shadow stays hidden until the first scroll event calls updateTitleShadow.
        titleShadowView.setVisibility(GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTitleShadow();
            }
        });

        adapter = new ListModeAdapter();
        // The host is set before setAdapter because each view holder copies it when it is created.
        adapter.setPresenter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter from the list (a null list gives an empty adapter) and shows the empty
     * view when no items remain.
     */
    public void setData(List<BookMarkInfo> list) {
        adapter.update(list);
        updateEmptyView(adapter.getItemCount() <= 0);

        // The previous copy is compared before dataList is overwritten below; doing these steps in
        // the other order would compare the new list with itself.
        boolean isListChanged = CardDataUtils.isListChanged(dataList, list);
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }

        // Running item animations are cleared before the jump to position 0 with no offset, so a
        // changed list always starts at the top.
        if (isListChanged) {//滚动到首部
            if (recyclerView.isAnimating()) {
                recyclerView.clearAnimation();
            }
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Only drops the entry from the adapter's list; notifyItemRemovedAt must follow for the
     * recycler to animate the removal.
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
    }

    /**
     * Visible rows switch their checkbox and cover scale in place. Off-screen positions are only
     * marked changed and take their checkbox state from BookIdSet when they are rebound.
     */
    public void setAllItemsSelected(boolean isAllChecked) {
        int fistPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            //note: 不可见的item交给adapter刷新
            if (i < fistPosition || i > lastPosition) {
                adapter.notifyItemChanged(i);
            }
            //note: 选中当前页面所有的item
            ListItemContract.ItemView itemView = (ListItemContract.ItemView) recyclerView.findViewHolderForAdapterPosition(i);
            // findViewHolderForAdapterPosition returns null for positions with no bound holder, so
            // those positions are skipped here.
            if (itemView != null) {
                itemView.setSelected(isAllChecked);
            }
        }
    }

    public void smoothScrollToPosition(int productPosition) {
        recyclerView.smoothScrollToPosition(productPosition);
    }

    /**
     * Stops any fling first so it cannot carry the list away, then places the requested position
     * flush with the top edge.
     */
    public void scrollToPositionTop(int position) {
        recyclerView.stopScroll();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Refreshes the empty view first so the enter animation targets whichever of the empty view or
     * the recycler is actually on screen.
     */
    public void show(final AnimatorListenerAdapter listener) {
        animating = true;
        updateEmptyView(adapter == null || adapter.getItemCount() <= 0);
        View animView = mEmptyView != null && mEmptyView.getVisibility() == VISIBLE ? mEmptyView : recyclerView;
        ViewAnimHelper.startAnimator(getContext(), animView, R.animator.bookshelf_list_show, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view becomes visible only once the animation starts, and the page-appear
                // event is recorded at the same moment.
                setVisibility(VISIBLE);
                trackPageAppear();
                // Background opacity is set to zero here, and the background animator started
                // after this call runs alongside.
                backgroundView.setAlpha(0);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // Cleared after the caller's listener runs, so isAnimating still returns true
                // inside that callback.
                animating = false;
            }
        });
        ViewAnimHelper.startAnimator(getContext(), backgroundView, R.animator.popup_action_sheet_bg_show, null);
    }

    /**
     * Mirrors show by animating out whichever of the empty view or the list is visible. The empty
     * view is not refreshed here, so it reflects the last setData or removal.
     */
    public void hide(final AnimatorListenerAdapter listener) {
        animating = true;
        View animView = mEmptyView != null && mEmptyView.getVisibility() == VISIBLE ? mEmptyView : recyclerView;
        ViewAnimHelper.startAnimator(getContext(), animView, R.animator.bookshelf_list_gone, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                backgroundView.setAlpha(0);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                animating = false;
                // Hidden only after the caller's onAnimationEnd, so the view is still visible
                // inside that callback.
                setVisibility(GONE);
                trackPageDisappear();
            }
        });
        ViewAnimHelper.startAnimator(getContext(), backgroundView, R.animator.popup_action_sheet_bg_gone, null);
    }

    public boolean isAnimating() {
        return animating;
    }

    // 根据滚动距离设置标题阴影的透明度
    protected void updateTitleShadow() {
        // For example, with a 150 px action bar height a scroll offset of 75 px gives alpha 0.5,
        // and any offset from 150 px up is capped at 1.
        float alpha = Math.min(recyclerView.computeVerticalScrollOffset() / getResources().getDimension(R.dimen.action_bar_height), 1.0f);
        titleShadowView.setAlpha(alpha);
        // Made visible on every scroll, including at offset 0 where alpha is 0.
        titleShadowView.setVisibility(VISIBLE);
    }

    /**
     * Toggles between the empty view and the recycler. If show is false and the stub was never
     * inflated, nothing changes, because the recycler is still visible.
     */
    private void updateEmptyView(boolean show) {
        if (show) {//note: 空白视图
            // A ViewStub can be inflated only once, so the stub is inflated on the first empty
            // state and the resulting view is reused afterward.
            if (mEmptyView == null) {
                ViewStub viewStub = findViewById(R.id.bookshelf_empty_viewstub);
                viewStub.inflate();
                mEmptyView = findViewById(R.id.bookshelf_empty);
                findViewById(R.id.book_shelf_list_empty_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.onEmptyButtonClick();
                        }
                    }
                });
            }
            // Opacity is restored each time because show and hide may animate this same view.
            mEmptyView.setAlpha(1f);
            mEmptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else if (mEmptyView != null) {
            mEmptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    public void setPresenter(BookShelfListContract.BookShelfListPresenter readPageControlPresenter) {
        this.presenter = readPageControlPresenter;
    }

    /**
     * Casts to BookShelfListPresenter, so passing any other Marker throws ClassCastException.
     */
    public void setPresenter(Marker presenter) {
        this.presenter = (BookShelfListContract.BookShelfListPresenter) presenter;
    }


    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * A row calls this after every tap, in either mode. The position is ignored and the presenter
     * is only told that an item was clicked.
     */
    @Override
    public void onItemSelected(int position) {
        if (presenter != null) {
            presenter.onItemClick();
        }
    }

    /**
     * A row calls this on a long press. Outside select mode it passes the position to the
     * presenter's onItemLongClick, and it returns true in every case.
     */
    @Override
    public boolean isItemSelectable(int position) {
        if (isSelectMode()) {
            return true;
        }
        if (presenter != null) {
            presenter.onItemLongClick(position);
        }
        return true;
    }

    public boolean setAnimationFinishListener(RecyclerView.ItemAnimator.ItemAnimatorFinishedListener listener) {
        return itemAnimator.setFinishListener(listener);
    }

    /**
     * Stores the flag first because rebinding rows read it through isSelectMode. Visible rows then
     * slide and show or hide the checkbox with animation, while off-screen rows are rebound
     * without animation.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        int fistPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            //note: 不可见的item交给adapter刷新
            if (i < fistPosition || i > lastPosition) {
                adapter.notifyItemChanged(i);
            }
            ListModeViewHolder viewHolder = (ListModeViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                if (selectMode) {
                    viewHolder.setSelect(true, true);
                } else {
                    viewHolder.setSelect(false, true);
                }
            }
        }
    }

    /**
     * 删除 item的刷新
     */
    public void notifyItemRemovedAt(int position) {
        LogUtils.debug("ListModeBookShelfView", "notifyItemRemoved() called with: position = [" + position + "]");
        LogUtils.debug("ListModeBookShelfView", "notifyItemRemoved: mListModeRecyclerAdapter.getItemCount():" + adapter.getItemCount());
        // The adapter's list must already be one shorter, through removeItem, when this is sent.
        // Afterward the empty view appears if that removal left no items.
        adapter.notifyItemRemoved(position);
        updateEmptyView(adapter.getItemCount() <= 0);
        LogUtils.debug("ListModeBookShelfView", "notifyItemRemoved: mListModeRecyclerAdapter.getItemCount():" + adapter.getItemCount());
    }


    public void trackPageAppear() {

        LogUtils.debug("UTRecordApi", "onResumeUT: ListModeBookShelfView");
        // Reports this view to the default UT tracker as the page ListModeBookShelfView. show
        // calls this when its animation starts.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "ListModeBookShelfView");
    }

    public void trackPageDisappear() {
        LogUtils.debug("UTRecordApi", "onPauseUT: ListModeBookShelfView ");
        // hide calls this once its animation ends.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }
}
