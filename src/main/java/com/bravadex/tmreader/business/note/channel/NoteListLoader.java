/*
 * Fetches one page of the user's notes from the personal center note endpoint and hands the raw
 * response string to a callback. requestNoteList queues a work-thread task that calls
 * fetchNotePage, stretches the elapsed time to at least 500 ms, shows a network-error toast on
 * failure and then invokes the callback. fetchNotePage builds signed request parameters, performs
 * a blocking load and turns a null response into NoteResponse defaults.
 */
package com.bravadex.tmreader.business.note.channel;

import android.os.Looper;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;

public class NoteListLoader {
    public interface NoteLoadCallback {
        void onResult(boolean success,
                      String status, String message);
    }

    public static void requestNoteList(
            final String batchId,
            final int pageIndex, final NoteLoadCallback callback) {
        // Taken before the task is queued, so time spent waiting in the queue also counts toward
        // the 500 ms minimum.
        final long startTime = System.currentTimeMillis();
        TaskManager tm = new TaskManager("my_note_request");
        tm.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                try {
                    NoteResponse response = fetchNotePage(
                            batchId,
                            pageIndex);
                    //请求至少耗时500ms
                    long timeSpend = Math.abs(System.currentTimeMillis() - startTime);
                    if (timeSpend < 500) {
                        try {
                            Thread.sleep(500 - timeSpend);
                        } catch (Exception e) {

                        }
                    }
                    if (!response.success) {
                        ToastHelper.showText("网络异常，请重试");
                    }
                    // Runs on the worker thread. The response body is passed as the message
                    // argument.
                    callback.onResult(response.success, response.status, response.data);
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }).execute();
    }

    private static NoteResponse fetchNotePage(
            String batchId, int pageIndex) {

        // Debug builds fail fast when this is called on the main thread, because the string load
        // below blocks.
        if (AppConfig.DEBUG) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("requestMyNoteListSync cannot call on UIThread");
            }
        }

        HashMap<String, String> params = new HashMap<>(3);
        params.put("userId", AccountHelper.getUserId());
        params.put("batchId", batchId);
        params.put("pageIndex", String.valueOf(pageIndex));

        // The user id, batch id and page index are combined with the common request parameters and
        // signed before the request is sent.
        HashMap<String, String> finalParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(12));
        StringResponseInfo responseInfo = StringLoader.loadStringWithParams(
                APIConstants.getNotePersonalCenterUrl(), finalParams);

        if (AppConfig.DEBUG && responseInfo != null) {
            FileLogger.e("NoteMethodChannelHandler", "requestMyNoteList response: " + responseInfo.getData());
        }

        // When responseInfo is null the defaults remain, so the callback sees success false with
        // empty status and data.
        NoteResponse r = new NoteResponse();
        if (responseInfo != null) {
            r.success = responseInfo.isSuccess();
            r.status = responseInfo.getCode();
            r.data = responseInfo.getData();
        }
        return r;
    }

}
