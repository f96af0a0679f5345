/*
 * Holds the card list, inflates a holder per card type and routes card taps back to the shelf
 * view. update copies the non-null items, getItemViewType reads each item's type, and
 * createCardViewHolder maps that type to a layout and holder, giving each holder this adapter as
 * its ICardRecyclerView. dispatchCardEvent turns taps on side cards into a scroll to center them.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardContract;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.card.type.empty.EmptyCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.singlebook.SingleBookViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.folder.FolderCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.recommendbook.RecommendBookViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.recommendlist.RecommendListCardHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.recommendcolumn.RecommendColumnViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.recommendpromotion.ContextClickHandler;
import com.bravadex.tmreader.business.bookshelf.content.card.type.recommendpromotion.PromotionCardHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.newuser.NewUserCardViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片式书架数据的Adapter
 */
public class CardRecyclerAdapter extends RecyclerView.Adapter implements ICardRecyclerView {

    /**
     * The adapter's single source of cards; bind and view type lookups index into it by adapter
     * position.
     */
    private final List<CardItem> items = new ArrayList<>();

    private CardContract.CardCallback eventListener;

    private BookShelfCardRecyclerView recyclerView;

    public CardRecyclerAdapter(CardContract.CardCallback eventListener,
                               BookShelfCardRecyclerView recyclerView) {
        this.eventListener = eventListener;
        this.recyclerView = recyclerView;
    }

    /**
     * Clears the list first, so a null argument leaves the adapter empty; null entries are
     * dropped, which shifts the positions of later items. No notify method is called here, so the
     * caller decides how RecyclerView learns of the change.
     */
    public void update(List<CardItem> updatedCardItems) {
        items.clear();
        if (updatedCardItems == null) {
            return;
        }
        for (int index = 0; index < updatedCardItems.size(); index++) {
            CardItem cardItem = updatedCardItems.get(index);
            if (cardItem == null) {
                continue;
            }
            items.add(updatedCardItems.get(index));
        }
    }

    /**
     * Returns the live list, not a copy, so changes through it alter what the adapter shows.
     */
    public List<CardItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    /**
     * Types map as 0 empty, 1 single book, 2 folder, 3 recommend list, 4 recommend column, 5
     * promotion, 6 recommend book, 7 new user; any other type returns null. Types 4 and 7 get no
     * callback.
     */
    public BaseCardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        BaseCardViewHolder viewHolder = null;
        Context context = parent.getContext();
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate
                    (EmptyCardViewHolder.LAYOUT_RES, parent,
                            false);
            viewHolder = new EmptyCardViewHolder(this, itemView);
            ((EmptyCardViewHolder) viewHolder).setCallback(eventListener);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from
                    (context).inflate(SingleBookViewHolder.LAYOUT_ID, parent, false);
            viewHolder = new SingleBookViewHolder(this, itemView);
            ((SingleBookViewHolder) viewHolder).setListener(eventListener);
        } else if (viewType == 2) {
            View cardView = LayoutInflater.from(context).inflate(FolderCardViewHolder
                    .LAYOUT_RES, parent, false);
            viewHolder = new FolderCardViewHolder(this, cardView);
            ((FolderCardViewHolder) viewHolder).setCallback(eventListener);
        } else if (viewType == 6) {
            View cardView = LayoutInflater.from(context).inflate(RecommendBookViewHolder
                    .LAYOUT_ID, parent, false);
            viewHolder = new RecommendBookViewHolder(this, cardView);
            ((RecommendBookViewHolder) viewHolder).setListener(eventListener);
        } else if (viewType == 3) {
            View cardView = LayoutInflater.from(context).inflate
                    (RecommendListCardHolder.LAYOUT_RES, parent, false);
            viewHolder = new RecommendListCardHolder(this, cardView);
            ((RecommendListCardHolder) viewHolder).setClickListener(eventListener);
        } else if (viewType == 4) {
            View cardView = LayoutInflater.from(context).inflate(
                    RecommendColumnViewHolder
                            .LAYOUT_ID, parent, false);
            viewHolder = new RecommendColumnViewHolder(this, cardView);
        } else if (viewType == 5) {
            View cardView = LayoutInflater.from(context).inflate(
                    PromotionCardHolder
                            .LAYOUT_RES, parent, false);
            viewHolder = new PromotionCardHolder(this, cardView);
            ((PromotionCardHolder) viewHolder).setActionListener(new ContextClickHandler(context));
        } else if (viewType == 7) {
            View cardView = LayoutInflater.from(context).inflate(NewUserCardViewHolder
                    .LAYOUT_RES, parent, false);
            viewHolder = new NewUserCardViewHolder(this, cardView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((BaseCardViewHolder) holder, position);
    }

    public void bindCardViewHolder(BaseCardViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        LogUtils.debug("OptCardModeBookShelfAdapter", "getItemViewType() called with: position =" +
                " [" + position + "]");
        int viewType = getCardItem(position).getType();
        LogUtils.debug("OptCardModeBookShelfAdapter", "getItemViewType() returned: " + viewType);
        return viewType;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public final CardItem getCardItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Reports the card view's width in pixels, or 0 when no view was given.
     */
    @Override
    public int getColumnCount() {
        if (recyclerView != null) {
            return recyclerView.getWidth();
        }
        return 0;
    }

    /**
     * Only a click or long click on a card that is not centered is consumed: the card is scrolled
     * to the middle and true is returned. Otherwise false is returned so the holder can handle the
     * event itself.
     */
    @Override
    public boolean dispatchCardEvent(CardCommonEvent event, int position) {
        if (recyclerView == null) {
            return false;
        }
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        if (event == CardCommonEvent.FULL_ITEM_CLICK) {
            if (position != recyclerView.getCurrentPosition()) {
                recyclerView.smoothScrollToItem(position);
                return true;
            }
        } else if (event == CardCommonEvent.FULL_ITEM_LONG_CLICK) {
            if (position != recyclerView.getCurrentPosition()) {
                recyclerView.smoothScrollToItem(position);
                return true;
            }
        }
        return false;
    }

    /**
     * While select mode is on, parents are asked not to intercept touch events.
     */
    @Override
    public void setSelectMode(boolean selectMode) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.requestDisallowInterceptTouchEvent(selectMode);
    }
}
