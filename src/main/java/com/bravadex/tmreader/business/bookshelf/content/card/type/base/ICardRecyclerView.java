/*
 * Host that the card holders call into: it supplies the column count, may consume a whole-card
 * click or long click (true stops the holder's own handling), and switches select mode.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.base;

public interface ICardRecyclerView {

    int getColumnCount();

    boolean dispatchCardEvent(CardCommonEvent event, int position);

    void setSelectMode(boolean selectMode);

    enum CardCommonEvent {
        FULL_ITEM_CLICK, FULL_ITEM_LONG_CLICK
    }
}
