/*
 * Caches per-book limited-free and purchased flags sent from Flutter, and merges them with the
 * current user's local pay records into reply maps. setLimitInfos replaces the whole cache and
 * getLimitInfo reads it. buildPayInfos combines the cache with database rows for a list of book
 * ids.
 */
package com.bravadex.tmreader.business.bookshelf.flutter;

import android.text.TextUtils;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPayInfoStore {

    final Map<String, BookLimitInfo> limitInfoMap = new HashMap<>();

    public BookPayInfoStore() {
    }

    public void setLimitInfos(Map<String, BookLimitInfo> infoHashMap) {
        // Clearing first means a null or empty argument empties the cache instead of keeping old
        // entries.
        limitInfoMap.clear();
        if (null != infoHashMap
                && infoHashMap.size() > 0) {
            limitInfoMap.putAll(infoHashMap);
        }
    }

    public BookLimitInfo getLimitInfo(String bookId) {
        BookLimitInfo limitInfo = null;
        if (!TextUtils.isEmpty(bookId)) {
            limitInfo = limitInfoMap.get(bookId);
        }
        return limitInfo;
    }

    public List<Map<String, Object>> buildPayInfos(List bookIds) {
        String userId = AccountHelper.getUserId();

        List<Map<String, Object>> infoList = new ArrayList<>();

        if (null != bookIds && bookIds.size() > 0) {
            Map<String, PayBookInfo> payInfoMap = BookInfoTable.getInstance().getBooksByUser(userId);
            for (int i = 0; i < bookIds.size(); i ++) {
                Object object = bookIds.get(i);
                // Entries that are not strings are skipped, so the result can be shorter than the
                // input list.
                if (object instanceof String) {
                    String bookId = (String) object;

                    BookLimitInfo storedInfo = getLimitInfo(bookId);

                    Map<String, Object> infoMap = new HashMap<>(6);
                    infoMap.put("bookId", bookId);
                    // Cached flags act as defaults: a book with no cached entry starts as not
                    // limited free and not paid.
                    infoMap.put("limitFree", storedInfo != null && storedInfo.limitFree);
                    boolean paid = storedInfo != null && storedInfo.purchased;
                    infoMap.put("hasPaid", paid);
                    if (null != payInfoMap && payInfoMap.containsKey(bookId)) {
                        PayBookInfo payBookInfo = payInfoMap.get(bookId);
                        if (null != payBookInfo) {
                            // A database row overrides limitFree outright, but hasPaid stays true
                            // if either source says paid. For example, a cached purchased=true
                            // with a row where isPaid() is false still gives hasPaid=true.
                            infoMap.put("limitFree", payBookInfo.isFree());
                            infoMap.put("hasPaid", paid || payBookInfo.isPaid());
                        }
                    }

                    infoList.add(infoMap);
                }
            }
        }

        return infoList;
    }
}
