/*
 * Sends the user's like and unlike choices for a set of chapter notes to the server. The upload
 * method queues a single worker-thread task, which runs the blocking uploadLikeSync and discards
 * any failure, printing it only in debug builds. The request body is a JSON array of uuid/action
 * pairs, signed together with the book and user ids.
 */
package com.bravadex.tmreader.business.note.chapternotes.data;

import android.os.Looper;
import android.text.TextUtils;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书友圈点赞上传
 */
public class NoteLikeUploader {

    /**
     * Fire-and-forget: the task always returns true, and nothing reports success or failure back
     * to the caller. The notes list is read later on the worker thread, so the caller should not
     * change it after this call.
     */
    public static void upload(final String bookId, final List<ChapterNoteData> notes) {
        new TaskManager("upload_chapter_like_note").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                try {
                    uploadLikeSync(bookId, notes);
                } catch (Exception ignored) {
                    if (AppConfig.DEBUG) {
                        ignored.printStackTrace();
                    }
                }
                return true;
            }
        }).execute();
    }

    /**
     * Builds the likes payload, posts it and returns the raw response text. It returns an empty
     * string without any request when the list is null or empty.
     */
    private static String uploadLikeSync(String bookId, List<ChapterNoteData> notes) {
        if (AppConfig.DEBUG) {
            // Debug builds fail fast if this blocking network call is made on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("uploadLikeSync cannot call on UIThread");
            }
        }
        if (null == notes || notes.size() == 0) {
            return "";
        }
        JSONArray arrays = new JSONArray();
        for (int i = 0; i < notes.size();i++) {
            ChapterNoteData note = notes.get(i);
            // Notes that are null or have an empty uuid are skipped instead of sent. If all are
            // skipped, the request still goes out with an empty array.
            if (null != note && !TextUtils.isEmpty(note.noteUuid)) {
                try {
                    JSONObject noteObject = new JSONObject();
                    noteObject.put("noteUuid", note.noteUuid);
                    // The action is taken from the current myLike flag: "1" when liked, "2" when
                    // not. So each entry sends the note's final state, not a toggle.
                    noteObject.put("action", note.myLike ? "1" : "2");
                    arrays.put(noteObject);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        HashMap<String, String> params = new HashMap<>(3);
        params.put("bookId", bookId);
        params.put("userId", AccountHelper.getUserId());
        try {
            params.put("likes", arrays.toString());
        } catch (Exception ignore) {

        }

        // The parameters are signed before sending, using the key returned for argument 12. The
        // same key is used by the note list request.
        HashMap<String, String> signedParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(12));
        StringResponseInfo info = StringLoader.loadStringWithParams(APIConstants.getNoteLikeUrl(), signedParams);
        if (AppConfig.DEBUG) {
            if (info != null) {
                FileLogger.e("NoteLikeChangeRequest", "uploadLike response: " + info.getData());
            }
        }

        return info.getData();
    }

}
