/*
 * Works out whether a user owns a book. A work-thread task first checks the local book record and
 * asks the order-status service only when that record settles nothing. A UI-thread task then turns
 * the result into exactly one callback. A paid local record returns a locally built order at once,
 * and a free one is passed on as the PayBookInfo. A paid order that matches on the server is also
 * written back to the local book table.
 */
package com.bravadex.tmreader.reader.bookinfo;

import android.text.TextUtils;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.buy.api.BuyOrderInfo;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.google.gson.Gson;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;

public class BuyInfoLoader {

    /**
     * Queues both tasks on the caller's TaskManager and starts them. The callback is invoked with
     * no null check, so callers must pass one.
     */
    public static void loadBuyInfo(final TaskManager taskManager, final String bookId, final String userId, final BuyInfoCallback callback) {

        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResult) {

                PayBookInfo bookInfo = BookInfoLoader.getBookInfo(userId, bookId);
                if (bookInfo != null) {
                    if (bookInfo.isPaid()) {
                        // Built locally with trade status 2, so the UI step reports it through
                        // onOrderLoaded without any request.
                        BuyOrderInfo orderInfo = new BuyOrderInfo();
                        orderInfo.setTradeStatus(2);
                        return orderInfo;
                    } else if (bookInfo.isFree()) {
                        return bookInfo;
                    }
                }

                String url = APIConstants.getOrderStatusUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put("bookIds", bookId);
                params.put("userId", userId);

                // The request carries just this one id in bookIds and is signed with key 11 from
                // SignConstants.
                StringResponseInfo responseInfo = StringLoader.loadStringWithParams(url, RequestParams.buildRequestParams(params, SignConstants.getSignKey(11)));
                if (responseInfo != null && responseInfo.isSuccess()) {
                    String response = responseInfo.getData();
                    if (TextUtils.isEmpty(response)) {
                        return null;
                    }

                    Gson gson = new Gson();
                    // The response is read as an array, and the first entry whose book id equals
                    // the requested one is returned. A null array, an empty array or no match ends
                    // in null, which the UI step reports as onError.
                    BuyOrderInfo[] orders = gson.fromJson(response, BuyOrderInfo[].class);
                    if (orders != null && orders.length > 0) {
                        for (BuyOrderInfo info : orders) {
                            if (TextUtils.equals(bookId, info.getBookId())) {
                                if (info.isPaid()) {
                                    markPurchased(info.getBookId());
                                }
                                return info;
                            }
                        }
                    }
                }

                return null;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResult) {
                // Dispatch goes by result type. A BuyOrderInfo from either path goes to
                // onOrderLoaded, the free-book PayBookInfo goes to onNeedPurchase, and null from
                // any failure goes to onError.
                if (preResult instanceof BuyOrderInfo) {
                    callback.onOrderLoaded((BuyOrderInfo) preResult);
                } else if (preResult instanceof PayBookInfo) {
                    callback.onNeedPurchase();
                } else {
                    callback.onError();
                }
                return null;
            }
        }).execute();

    }

    private static void markPurchased(String bookId) {
        // Looks the book up under the signed-in account from AccountHelper, not under the userId
        // given to loadBuyInfo. If no local record exists, nothing is saved.
        PayBookInfo bookInfo = BookInfoTable.getInstance().getPublishedBook(AccountHelper.getUserId(), bookId);
        if (bookInfo != null) {
            bookInfo.setPayStatus(1);
            BookInfoTable.getInstance().saveBook(bookInfo);
        }
    }

    public interface BuyInfoCallback {
        void onOrderLoaded(BuyOrderInfo order);
        void onNeedPurchase();
        void onError();
    }
}
