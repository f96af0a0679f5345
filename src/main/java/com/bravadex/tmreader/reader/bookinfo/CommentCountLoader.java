/*
 * Fetches a book's comment total on a background thread, using a fresh TaskManager for each call,
 * and hands it to the callback on the UI thread. Every failure path yields 0, so the callback
 * cannot tell a failed request from a book with no comments.
 */
package com.bravadex.tmreader.reader.bookinfo;

import android.text.TextUtils;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCountLoader {

    public static void loadCommentCount(String bookId, final CommentCountCallback callback) {

        final String id = bookId;

        TaskManager taskManager = new TaskManager("load book comment");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResult) {
                StringResponseInfo responseInfo = StringLoader.loadString(APIConstants.getBookCommentUrl(id, AccountHelper.getUserId()));
                if (responseInfo != null && responseInfo.isSuccess()) {
                    // The raw body is parsed as JSON and read at info.total. For example,
                    // {"info":{"total":12}} gives 12, while a missing key throws JSONException and
                    // the method falls through to return 0.
                    String response = responseInfo.getRawData();
                    if (TextUtils.isEmpty(response)) {
                        return 0;
                    }

                    try {
                        return new JSONObject(response).getJSONObject("info").getInt("total");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResult) {
                // Each path of the work step returns an Integer, so a completed load always
                // reaches the callback; a null callback is skipped.
                if (preResult != null && preResult instanceof Integer) {
                    if (callback != null) {
                        callback.onCountLoaded((Integer) preResult);
                    }
                }
                return null;
            }
        }).execute();

    }

    public interface CommentCountCallback {
        void onCountLoaded(int count);
    }
}
