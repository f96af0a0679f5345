/*
 * Groups the card callbacks: CardCallback adds nothing to ItemListener, and CardBinder is the
 * single bind hook that every BaseCardViewHolder implements.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.base;

import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks;

public interface CardContract extends ItemCallbacks {
    interface CardCallback extends ItemCallbacks.ItemListener {

    }

    interface CardBinder<DataType> {
        void bind(CardItem<DataType> cardItem);
    }
}
