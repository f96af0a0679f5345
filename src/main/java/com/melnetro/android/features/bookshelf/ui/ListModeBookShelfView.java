/*
 * Shows the bookshelf's books as a vertical RecyclerView list, and inflates an empty-state
 * placeholder from a ViewStub the first time the shelf has no items. setData builds a new
 * ListModeRecyclerAdapter for each list and carries over the previous adapter's edit-mode flag.
 * Several methods use that adapter directly, so setData has to run before them. Edit-mode and
 * select-all changes rebind off-screen rows through the adapter and update the bound view holders
 * directly. show and hide animate whichever of list or placeholder is visible, keep the animating
 * flag set until that animator ends, and report page appear/disappear to UTAnalytics.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.bravadex.android.utils.Logger;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.main.R;
import com.ut.mini.UTAnalytics;

import java.util.List;

/**
 * 书架列表模式布局
 */
public class ListModeBookShelfView extends ConstraintLayout {

    private Context mContext;
    private RecyclerView recyclerView;
    private CardItemAnimator itemAnimator;
    private BookShelfAdapter adapter;

    /**
     * Stays null until updateEmptyView first sees an empty list and inflates the stub; after that
     * it is reused and only its visibility changes.
     */
    private View mEmptyView;
    /**
     * The handler passed to setData; the placeholder's button reads it at click time, so a later
     * setData changes where clicks are sent.
     */
    private Handler mHandler;
    private LinearLayoutManager layoutManager;

    private View bgView;
    private View titleShadow;
    /**
     * Set at the start of show or hide and cleared in the content animator's onAnimationEnd; the
     * background animator does not affect it.
     */
    private boolean animating;

    public ListModeBookShelfView(Context context) {
        super(context);
        initView(context);
    }

    public ListModeBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListModeBookShelfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflates the layout with this view as parent, so the recycler, background, shadow and
        // stub lookups below all search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.merger_bookshelf_layout_list_mode, this);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.bookshelf_list_mode_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setDrawingCacheEnabled(true);
        // Keeps up to 12 scrolled-off item views bound before they go to the shared pool, so short
        // scrolls back do not rebind.
        recyclerView.setItemViewCacheSize(12);
        itemAnimator = new CardItemAnimator(recyclerView);
        // Move and remove durations come from integer resources; the same animator is later asked
        // by canReuseItemHolder about its listeners.
        itemAnimator.setMoveDuration(getResources().getInteger(R.integer.bookshelf_list_move_animation_duration));
        itemAnimator.setRemoveDuration(getResources().getInteger(R.integer.bookshelf_list_delete_animation_duration));
        recyclerView.setItemAnimator(itemAnimator);
        bgView = findViewById(R.id.bookshelf_list_bg);
        titleShadow = findViewById(R.id.title_shadow_gradient);
        // The title shadow starts hidden; the first scroll event makes it visible with an alpha
        // based on the scroll offset.
        titleShadow.setVisibility(GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onScrollChanged();
            }
        });
    }

    public void setData(List<BookItem> list, Handler handler) {
        // The edit mode is read before the adapter is replaced, so the new adapter starts in the
        // same mode. On the first call there is no adapter and it starts as false.
        boolean isEditMode = false;
        if (adapter != null) {
            isEditMode = adapter.isEditMode();
        }
        adapter = new ListModeRecyclerAdapter(getContext(), recyclerView, list, handler);
        recyclerView.setAdapter(adapter);
        adapter.setIsEditMode(isEditMode);
        mHandler = handler;
        // A count of zero or less shows the placeholder and hides the list; otherwise the list is
        // shown again if a placeholder exists.
        boolean isEmpty = (adapter.getItemCount() <= 0);
        updateEmptyView(isEmpty);
    }

    public boolean isEditMode() {
        return adapter.isEditMode();
    }

    /**
     * 本方法用于控制，普通模式和编辑模式，之间的切换
     *
     * @param editMode
     */
    public void setIsEditMode(boolean editMode) {
        adapter.setIsEditMode(editMode);
        // Both positions come from the current layout. Rows outside that range are refreshed
        // through the adapter so they bind in the new mode later. Rows inside it are not refreshed
        // and get an animated enter or exit on their holder. For example, with 20 items and rows 3
        // to 8 on screen, rows 0 to 2 and 9 to 19 are refreshed.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        for (int i = 0; i < getItemCount(); i++) {
            if (i < firstVisible || i > lastVisible) {
                adapter.refreshItem(i);
            }
            // This returns null for positions that have no bound holder, and those positions rely
            // on the refresh above; cached off-screen holders can get both the refresh and this
            // call.
            ListModeViewHolder viewHolder = (ListModeViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                if (editMode) {
                    viewHolder.enterEditMode(true);
                } else {
                    viewHolder.exitEditMode(true);
                }
            }
        }
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setAllChecked(boolean isAllChecked) {
        // Uses the same split as setIsEditMode: rows off screen are refreshed through the adapter,
        // and each bound holder gets its checked state set directly.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        for (int i = 0; i < getItemCount(); i++) {
            if (i < firstVisible || i > lastVisible) {
                adapter.refreshItem(i);
            }
            ListModeViewHolder viewHolder;
            viewHolder = (ListModeViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.setChecked(isAllChecked);
            }
        }
    }

    public int getItemCount() {
        // Returns 0 before setData, so the loops in setIsEditMode and setAllChecked then run zero
        // times.
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    public void smoothScrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    public void show(final AnimatorListenerAdapter listener) {
        animating = true;
        // A null adapter counts as empty, so calling show before setData inflates the placeholder
        // and animates that instead of the list.
        boolean isEmpty = (adapter == null || adapter.getItemCount() <= 0);
        updateEmptyView(isEmpty);
        View target = ((mEmptyView != null) && mEmptyView.getVisibility() == View.VISIBLE ?
                mEmptyView : recyclerView);
        AnimationHelper.startAnimator(mContext, target, R.animator.bookshelf_list_show,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The view becomes visible only when the content animator starts, and
                        // bgView's alpha is reset to 0 then, while the background animator started
                        // below runs on its own.
                        setVisibility(View.VISIBLE);
                        trackPageAppear();
                        bgView.setAlpha(0f);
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
                        // Cleared after the caller's end callback has run, so isAnimating still
                        // returns true inside that callback.
                        animating = false;
                    }
                });
        AnimationHelper.startAnimator(mContext, bgView, R.animator.popup_action_sheet_bg_show, null);
    }

    public void hide(final AnimatorListenerAdapter listener) {
        animating = true;
        // Unlike show, the empty state is not recomputed here; the target is whichever of
        // placeholder or list is visible now.
        View target = ((mEmptyView != null) && mEmptyView.getVisibility() == View.VISIBLE ?
                mEmptyView : recyclerView);
        AnimationHelper.startAnimator(mContext, target, R.animator.bookshelf_list_gone,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        bgView.setAlpha(0f);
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
                        // The view is hidden only after the exit animation finishes; the
                        // page-disappear event is sent after that.
                        setVisibility(View.GONE);
                        trackPageDisappear();
                    }
                });
        AnimationHelper.startAnimator(mContext, bgView, R.animator.popup_action_sheet_bg_gone, null);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void notifyItemRemoved2(int position) {
        Logger.d("ListModeBookShelfView", "notifyItemRemoved() called with: position = [" + position + "]");
        Logger.d("ListModeBookShelfView", "notifyItemRemoved: mListModeRecyclerAdapter.getItemCount():" + adapter.getItemCount());
        // The adapter removes the item, and then the empty state is checked again. For example,
        // removing the only remaining item leaves a count of 0, which shows the placeholder and
        // hides the list.
        adapter.removeItem(position);
        boolean isEmpty = (adapter.getItemCount() <= 0);
        updateEmptyView(isEmpty);
        Logger.d("ListModeBookShelfView", "notifyItemRemoved: mListModeRecyclerAdapter.getItemCount():" + adapter.getItemCount());
    }


    private void updateEmptyView(boolean isEmpty) {
        if (isEmpty) {
            if (mEmptyView == null) {
                ViewStub emptyViewStub = (ViewStub) findViewById(R.id.bookshelf_empty_viewstub);
                emptyViewStub.inflate();
                mEmptyView = findViewById(R.id.bookshelf_empty);
                View emptyButton = findViewById(R.id.book_shelf_list_empty_button);
                emptyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHandler != null) {
                            // Sends a message with what 7 and both arguments 0; nothing is sent if
                            // setData has not supplied a handler.
                            mHandler.obtainMessage(7, 0, 0).sendToTarget();
                        }
                    }
                });
            }
            mEmptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            // If the placeholder was never inflated, the list was never hidden either, so its
            // visibility is left as it is.
            if (mEmptyView != null) {
                mEmptyView.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
            }
        }
    }

    protected void onScrollChanged() {
        // The shadow alpha is the scroll offset divided by the action bar height, capped at 1. For
        // example, with a 48px bar, an offset of 24 gives 0.5 and any offset of 48 or more gives
        // 1.
        float height = getResources().getDimension(R.dimen.action_bar_height);
        float alpha = recyclerView.computeVerticalScrollOffset() / height;
        alpha = Math.min(alpha, 1F);
        titleShadow.setAlpha(alpha);
        titleShadow.setVisibility(VISIBLE);
    }

    public boolean canReuseItemHolder(RecyclerView.ItemAnimator.ItemAnimatorFinishedListener item) {
        // The answer comes from CardItemAnimator.contains for the given finished-listener.
        return itemAnimator.contains(item);
    }

    public void trackPageAppear() {
        Logger.d("UTRecordApi", "onResumeUT: ListModeBookShelfView");
        // show calls this at the start of its animation, and the page is reported under the fixed
        // name "ListModeBookShelfView".
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "ListModeBookShelfView");
    }

    public void trackPageDisappear() {
        Logger.d("UTRecordApi", "onPauseUT: ListModeBookShelfView ");
        // hide calls this after its exit animation ends and the view has been set to GONE.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }
}
