/*
 * Holder for the empty card, which binds no data and only handles touches. Click and long click
 * each pass a debounce check and are then offered to the ICardRecyclerView host, and the holder
 * acts itself only when the host returns false. A click forwards the adapter position to the
 * ItemListener and records a statistics event. A long click turns on select mode and asks the
 * listener about that position. setCallback must run before the first click or long click the host
 * does not consume, because callback is used without a null check.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.empty;

import android.view.View;

import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardContract;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks.ItemListener;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper.UTRecordApi;
import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.main.R;

public class EmptyCardViewHolder extends BaseCardViewHolder implements CardContract.CardBinder {

    public static final int LAYOUT_RES = R.layout.view_bookshelf_card_item_empty;

    /**
     * Host that gets the first chance at each touch and owns select mode.
     */
    private ICardRecyclerView cardRecyclerView;
    private ItemListener callback;

    public EmptyCardViewHolder(ICardRecyclerView cardRecyclerView, View itemView) {
        super(cardRecyclerView.getColumnCount(), itemView);

        this.cardRecyclerView = cardRecyclerView;
        initListener();
    }

    public void setCallback(ItemListener callback) {
        this.callback = callback;
    }


    /**
     * There is nothing to show, so binding does nothing and the card's look comes entirely from
     * LAYOUT_RES.
     */
    @Override
    public void bind(CardItem cardItem) {

    }

    private void initListener() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickUtils.isValidClick()) {
                    return;
                }

                if (cardRecyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
                    return;
                }
                callback.onItemSelected(getAdapterPosition());
                UTRecordApi.recordEvent("CardModeBookShelfView", "card_click_empty");
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!ClickUtils.isValidClick()) {
                    // Returning true even when debounced means a rejected long click is still
                    // consumed, so no plain click follows it.
                    return true;
                }


                if (cardRecyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
                    return true;
                }
                cardRecyclerView.setSelectMode(true);
                callback.isItemSelectable(getAdapterPosition());
                return true;
            }
        });
    }
}
