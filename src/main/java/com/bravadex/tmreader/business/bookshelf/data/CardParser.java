/*
 * Turns the JSON text of a promotion response into a RecommendData holding one typed card for each
 * valid entry of its "cardList" array. parseCards walks the array and hands each object to
 * parseCard, which requires a non-empty cardId and picks a type-specific parser by cardType.
 * parseCard then copies the shared position, time window, background and router fields onto the
 * result. Each type-specific parser returns null when its detail data is absent, and that card is
 * left out. Two helpers turn JSON nulls into empty strings and colour strings into ints with a
 * fallback.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import android.graphics.Color;
import android.text.TextUtils;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardParser {


    /**
     * Returns an empty RecommendData for null or empty input, and null when the top-level text is
     * not a JSON object. A failure inside one card only drops that card, because each entry has
     * its own try block.
     */
    public static RecommendData parseCards(String dataStr) {
        RecommendData recommendData = new RecommendData();
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                JSONObject jAll = new JSONObject(dataStr);
                JSONArray jCardList = jAll.optJSONArray("cardList");
                if (jCardList != null && jCardList.length() > 0) {
                    for (int i = 0, len = jCardList.length(); i < len; i++) {
                        try {
                            final RecommendData.RecommendCard card = parseCard(jCardList.getJSONObject(i));
                            if (card != null) {
                                recommendData.recommendList.add(card);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                // Null here tells the caller that the whole response was unreadable, which differs
                // from a valid but empty card list.
                recommendData = null;
            }
        }
        return recommendData;
    }

    private static RecommendData.RecommendCard parseCard(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // optString yields an empty string when the key is missing, so entries without a cardId
        // are rejected before any type-specific parsing.
        final String cardId = jsonObject.optString("cardId");
        if (TextUtils.isEmpty(cardId)) {
            return null;
        }
        // A missing cardType defaults to -1, which matches no case, so card stays null and the
        // entry is dropped. For example, cardType 2 goes to the same book-list parser as cardType
        // 1.
        final int cardType = jsonObject.optInt("cardType", -1);
        RecommendData.RecommendCard card = null;
        switch (cardType) {
            case 3:
                card = parseButtonImageCard(jsonObject);
                break;
            case 5:
                card = parseTitledBookCard(jsonObject);
                break;
            case 1:
            case 2:
                card = parseBookListCard(jsonObject);
                break;
            case 6:
                card = parsePrizeCard(jsonObject);
                break;
            case 4:
                card = parseBookCarouselCard(jsonObject);
                break;
        }
        // Missing numeric fields become -1. They are read for every entry but only stored when a
        // type parser produced a card.
        final int posIndex = jsonObject.optInt("posIndex", -1);
        final long startTime = jsonObject.optLong("startTime", -1);
        final long endTime = jsonObject.optLong("endTime", -1);
        final long updateTime = jsonObject.optLong("updateTime", -1);
        final String cardBgImageUrl = jsonObject.optString("cardBgImageUrl");
        // optStringOrEmpty is used so that both a missing key and an explicit JSON null give an
        // empty router string.
        final String routerScheme = optStringOrEmpty(jsonObject, "routerScheme");

        if (null != card) {
            card.cardId = cardId;
            card.cardType = cardType;
            card.posIndex = posIndex;
            card.startTime = startTime;
            card.endTime = endTime;
            card.updateTime = updateTime;
            card.cardBgImageUrl = cardBgImageUrl;
            card.routerScheme = routerScheme;
        }
        return card;
    }

    /**
     * Reads the "cardDetail" array into RecommendBookDetail entries. A missing or empty array
     * makes the card null, while an entry that is not a JSON object throws in getJSONObject and is
     * skipped on its own.
     */
    private static RecommendData.RecommendDetailCard parseBookListCard(final JSONObject mainObject) {
        RecommendData.RecommendDetailCard bookListCard = new RecommendData.RecommendDetailCard();
        bookListCard.rank = 0;
        bookListCard.priority = 0;
        bookListCard.btnRead = mainObject.optString("btnRead");
        bookListCard.btnExchange = mainObject.optString("btnExchange");

        JSONArray jBookItems = mainObject.optJSONArray("cardDetail");
        if (jBookItems != null && jBookItems.length() > 0) {
            for (int i = 0, len = jBookItems.length(); i < len; i++) {
                RecommendData.RecommendBookDetail detail = new RecommendData.RecommendBookDetail();
                try {
                    JSONObject jsonObject = jBookItems.getJSONObject(i);
                    detail.imageUrl = jsonObject.optString("imageUrl");
                    detail.bookName = jsonObject.optString("bookName");
                    detail.authorName = jsonObject.optString("authorName");
                    detail.bookId = jsonObject.optString("bookId");
                    detail.recommendTitle = jsonObject.optString("recommendTitle");
                    detail.recommendText = jsonObject.optString("recommendText");
                    detail.topClass = jsonObject.optInt("topClass");
                    detail.bookSource = jsonObject.optInt("bookSource");
                    bookListCard.cardDetail.add(detail);
                } catch (Exception e) {
                }
            }
        } else {
            return null;
        }
        return bookListCard;
    }

    /**
     * Expects "cardDetail" as a single object rather than an array; without it the card is null.
     * Its router goes into routerScheme4, separate from the card-level routerScheme that parseCard
     * sets later.
     */
    private static RecommendData.RecommendButtonCard parseButtonImageCard(JSONObject mainObject) {
        RecommendData.RecommendButtonCard buttonCard = new RecommendData.RecommendButtonCard();
        buttonCard.rank = 0;
        buttonCard.priority = 0;
        JSONObject jBookItem = mainObject.optJSONObject("cardDetail");
        if (jBookItem != null) {
            try {
                buttonCard.imageUrl = jBookItem.optString("imageUrl");
                buttonCard.btnColor = jBookItem.optString("btnColor");
                buttonCard.btnText = jBookItem.optString("btnText");
                buttonCard.recommendText = jBookItem.optString("recommendText");
                buttonCard.routerScheme4 = jBookItem.optString("routerScheme");
            } catch (Exception e) {
            }
        } else {
            return null;
        }
        return buttonCard;
    }

    /**
     * Reads the top-level text fields first, then the images from "bookItems" inside the
     * "cardDetail" object.
     */
    private static RecommendData.RecommendListCard parseBookCarouselCard(JSONObject mainObject) {
        RecommendData.RecommendListCard carouselCard = new RecommendData.RecommendListCard();
        carouselCard.rank = 0;
        carouselCard.priority = 0;
        carouselCard.recommendText = mainObject.optString("recommendText");
        carouselCard.recommendTitle = mainObject.optString("recommendTitle");
        carouselCard.recommendTitle = mainObject.optString("recommendTitle");
        carouselCard.btnText = mainObject.optString("btnText");
        carouselCard.routerScheme3 = mainObject.optString("routerScheme");

        JSONObject jBookItems = mainObject.optJSONObject("cardDetail");
        if (jBookItems != null) {
            try {
                JSONArray jItems =
                        jBookItems.optJSONArray("bookItems");
                JSONObject den;
                RecommendData.RecommendImageItem item;
                // If "bookItems" is missing or an element is not an object, the exception ends the
                // loop. Items added before it stay, and the card is still returned, possibly with
                // an empty list.
                for (int i = 0, len = jItems.length(); i < len; i++) {
                    den = jItems.optJSONObject(i);
                    item = new RecommendData.RecommendImageItem();
                    item.imageUrl = den.optString("imageUrl");
                    item.router = den.optString("router");
                    carouselCard.bookItemsList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return carouselCard;

    }

    /**
     * Unlike the other list cards, this one reads "bookItems" directly from the card object. A
     * missing or empty array returns null.
     */
    private static RecommendData.RecommendBookList parseTitledBookCard(JSONObject mainObject) {
        RecommendData.RecommendBookList recommendBookList = new RecommendData.RecommendBookList();
        recommendBookList.rank = 0;
        recommendBookList.priority = 0;
        recommendBookList.cardTitle = mainObject.optString("cardTitle");
        JSONArray jBookItems = mainObject.optJSONArray("bookItems");
        if (jBookItems != null && jBookItems.length() > 0) {
            try {
                for (int i = 0, len = jBookItems.length(); i < len; i++) {
                    JSONObject den = jBookItems.optJSONObject(i);
                    RecommendData.RecommendBanner item = new RecommendData.RecommendBanner();
                    item.recommendTitle = den.optString("recommendTitle");
                    item.recommendText = den.optString("recommendText");
                    item.routerScheme = den.optString("routerScheme");
                    // Each banner carries its own "imageUrl" array. An exception from a missing
                    // array or item also stops the outer loop, keeping only the banners already
                    // added.
                    JSONArray jImageUrl = den.optJSONArray("imageUrl");
                    for (int j = 0; j < jImageUrl.length(); j++) {
                        item.imageUrls.add(jImageUrl.optString(j));
                    }
                    recommendBookList.bookItems.add(item);
                }
            } catch (Exception e) {
            }
        } else {
            return null;
        }
        return recommendBookList;
    }

    /**
     * Maps the prize detail object onto RecommendBook fields. Texts and URLs go into string fields
     * such as bookName and bookCoverUrl, and the five colours go into int fields such as
     * chapterCount and rating. The raw detail object is also kept in extraData.
     */
    private static RecommendData.RecommendBook parsePrizeCard(JSONObject mainObject) {
        try {
            RecommendData.RecommendBook book = new RecommendData.RecommendBook();
            book.rank = 0;
            book.priority = 0;
            JSONObject jBookItem = mainObject.optJSONObject("cardDetail");
            if (jBookItem != null) {
                book.bookName = optStringOrEmpty(jBookItem, "unPrizedText");
                book.recommendTitle = optStringOrEmpty(jBookItem, "recommendTitle");
                book.bookCoverUrl = optStringOrEmpty(jBookItem, "recommendText");
                book.lastChapterName = optStringOrEmpty(jBookItem, "imageUrl");
                book.lastContent = optStringOrEmpty(jBookItem, "iconUrl");
                book.routerScheme2 = optStringOrEmpty(jBookItem, "routerScheme");
                book.buttonText = optStringOrEmpty(jBookItem, "btnText");

                book.authorName = optStringOrEmpty(jBookItem, "unPrizedScheme");
                book.chapterCount = parseColorOrDefault(optStringOrEmpty(jBookItem, "unPrizedColor"), Color.WHITE);
                book.topClass = parseColorOrDefault(optStringOrEmpty(jBookItem, "recommendTitleColor"), Color.WHITE);
                book.readCount = parseColorOrDefault(optStringOrEmpty(jBookItem, "recommendTextColor"), Color.WHITE);
                book.rating = parseColorOrDefault(optStringOrEmpty(jBookItem, "btnColor"), Color.WHITE);
                // The button background falls back to yellow, while every other colour here falls
                // back to white.
                book.bookStatus = parseColorOrDefault(optStringOrEmpty(jBookItem, "btnBgColor"), Color.YELLOW);

                book.extraData = jBookItem;
            } else {
                return null;
            }
            return book;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case yields
     * an empty string.
     */
    private static String optStringOrEmpty(final JSONObject jsonObject, final String key) {
        if (jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key);
    }

    /**
     * An empty string returns the default directly. A string that Color.parseColor rejects, such
     * as "#12", throws IllegalArgumentException and also returns the default, while "#FF0000"
     * yields opaque red.
     */
    private static int parseColorOrDefault(final String colorStr, final int defaultColor) {
        try {
            if (!TextUtils.isEmpty(colorStr)) {
                return Color.parseColor(colorStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

}
