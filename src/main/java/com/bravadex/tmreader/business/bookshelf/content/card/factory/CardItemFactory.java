/*
 * Turns a recommend card into a CardItem whose view type is picked from the card's cardType, but
 * only when the card is the subclass that type expects.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.factory;

import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;

public class CardItemFactory {
    /**
     * Returns null for null input, for an unknown cardType, or for a card whose class does not
     * match its cardType. For example, cardType 4 yields view type 3 only for a RecommendListCard.
     * Types 1 and 2 share view type 6, and type 6 maps to 7 with no class check.
     */
    public static CardItem create(RecommendData.RecommendCard card) {
        if (card == null) {
            return null;
        }
        CardItem recommendCardItem = null;
        switch (card.cardType) {
            case 1:
            case 2:
                if (card instanceof RecommendData.RecommendDetailCard) {
                    recommendCardItem = new CardItem<>(card, 6);
                }
                break;
            case 3:
                if (card instanceof RecommendData.RecommendButtonCard) {
                    recommendCardItem = new CardItem<>(card, 5);
                }
                break;
            case 4:
                if (card instanceof RecommendData.RecommendListCard) {
                    recommendCardItem = new CardItem<>(card, 3);
                }
                break;
            case 5:
                if (card instanceof RecommendData.RecommendBookList) {
                    recommendCardItem = new CardItem<>(card, 4);
                }
                break;
            case 6:
                recommendCardItem = new CardItem<>(card, 7);
                break;
            default:
                break;
        }
        return recommendCardItem;
    }
}
