/*
 * Reports bookshelf recommendation-card show and open events to UTRecordApi under the page name
 * CardModeBookShelfView, with the card id sent as adv_id.
 */
package com.bravadex.tmreader.business.bookshelf;

import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData.RecommendCard;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;

import java.util.HashMap;

/**
 * 书架卡片广告位统计
 */
public class CardStatistics {

    /**
     * 曝光
     */
    public static void reportCardShow(CardItem data) {
        // Only card items whose data is a RecommendCard are reported; null items and other card
        // data are skipped.
        if (data == null || !(data.getData() instanceof RecommendCard)) {
            return;
        }
        reportCardEvent((RecommendCard) data.getData(), "card_show_adv");
    }

    /**
     * 点击
     */
    public static void reportCardOpen(RecommendCard data) {
        if (data == null) {
            return;
        }
        reportCardEvent(data, "card_open_adv");
    }

    private static void reportCardEvent(RecommendCard data, String event) {
        HashMap<String, String> extendMap = new HashMap<>(8);
        extendMap.put("adv_id", data.cardId);
        UTRecordApi.recordEventWithParams("CardModeBookShelfView", event, extendMap);
    }

}
