/*
 * Loads the public notes for one chapter and reports progress to a single Callback. A TaskManager
 * chain runs three steps in order. First, on the UI thread, it clears the notes and sets state 1.
 * Next, on a worker thread, it performs the signed request and waits until at least 500 ms have
 * passed. Last, back on the UI thread, it sets state 3 and delivers the list, or sets state 2 and
 * delivers null. The loader keeps the last state and notes it dispatched.
 */
package com.bravadex.tmreader.business.note.chapternotes.data;

import android.text.TextUtils;

import com.bravadex.tmreader.business.note.channel.NoteResponse;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书友圈请求
 */
public class NoteListLoader {
    /**
     * Last dispatched state: 1 while loading, 2 after failure, 3 after success. It starts at 0
     * before any load.
     */
    private int state = 0;
    private Callback callback;
    private List<ChapterNoteData> notes;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each call starts an independent chain. Overlapping calls can interleave their callbacks.
     */
    public void loadNotes(final String bookId, final int chapterId) {
        final long startTime = System.currentTimeMillis();
        new TaskManager("reload_bookshelf_recommend")
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        dispatchNotes(null);
                        dispatchState(1);
                        return arg;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        try {
                            // requestNotes returns null when the response is not successful. Null
                            // is not a List, so the final step treats it as a failure.
                            List<ChapterNoteData> result = requestNotes(bookId, chapterId);
                            // Math.abs guards against the wall clock moving backwards between the
                            // two readings.
                            final long cost = Math.abs(System.currentTimeMillis() - startTime);
                            // 强制loading状态展示的最小时长为500ms
                            final long base = 500;
                            if (cost < base) {
                                try {
                                    // For example, a request finishing in 120 ms sleeps 380 ms, so
                                    // the loading state is visible for at least 500 ms. Requests
                                    // taking 500 ms or longer do not wait.
                                    Thread.sleep(base - cost);
                                } catch (Exception ignore) {
                                }
                            }

                            return result;
                        } catch (Exception ignored) {
                            if (AppConfig.DEBUG) {
                                ignored.printStackTrace();
                            }
                            // A non-List result routes the final step to state 2.
                            return false;
                        }
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        if (arg instanceof List) {
                            // State is dispatched before the notes on success, but after clearing
                            // them on failure. A callback therefore sees state 3 just before the
                            // list arrives.
                            dispatchState(3);
                            dispatchNotes((List<ChapterNoteData>) arg);
                        } else {
                            dispatchState(2);
                            dispatchNotes(null);
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * 切换数据状态
     */
    private void dispatchState(int state) {
        this.state = state;
        if (null != callback) {
            callback.onStateChanged(this.state);
        }
    }

    private void dispatchNotes(List<ChapterNoteData> notes) {
        this.notes = notes;
        if (null != callback) {
            callback.onNotesLoaded(this.notes);
        }
    }

    /**
     * 通过请求获取书友圈数据
     * @return 当前章节所有的公开笔记，请求失败时为null
     */
    private List<ChapterNoteData> requestNotes(String bookId, int chapterId) {
        // userId, bookId and chapterId are sent; chapterId is sent as its decimal string.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("userId", AccountHelper.getUserId());
        params.put("bookId", bookId);
        params.put("chapterId", chapterId + "");

        HashMap<String, String> signedParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(12));
        StringResponseInfo info = StringLoader.loadStringWithParams(APIConstants.getChapterPublicNoteUrl(), signedParams);
        if (AppConfig.DEBUG) {
            if (info != null) {
                FileLogger.e("NoteMethodChannelHandler", "requestMyNoteList response: " + info.getData());
            }
        }

        // A null response leaves the NoteResponse with its defaults.
        NoteResponse response = new NoteResponse();
        if (null != info) {
            response.success = info.isSuccess();
            response.status = info.getCode();
            response.data = info.getData();
        }
        return parseResponse(response);
    }

    /**
     * 解析数据
     */
    private List<ChapterNoteData> parseResponse(NoteResponse response) {
        final String myUserId = AccountHelper.getUserId();
        List<ChapterNoteData> notes = null;

        if (response.success) {
            notes = new ArrayList<ChapterNoteData>();

            try {
                // The receive time is recorded in seconds and stamped on every note of this batch.
                final long responseTime = System.currentTimeMillis() / 1000;
                final JSONObject json = new JSONObject(response.data);
                // A missing or non-array publicNotes yields an empty list rather than null.
                final JSONArray array = json.optJSONArray("publicNotes");
                if (array != null) {
                    final int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject noteObj = array.getJSONObject(i);
                        ChapterNoteData note = new ChapterNoteData();
                        note.responseTime = responseTime;
                        note.noteUuid = noteObj.getString("noteUuid");
                        note.noteText = noteObj.getString("noteText");
                        note.updateTime = noteObj.optLong("updateTime");
                        note.likeNum = noteObj.optInt("likeNum");
                        note.myLike = noteObj.getBoolean("myLike");
                        note.userId = noteObj.getString("userId");
                        // A note is marked as the user's own only when its userId matches and the
                        // user id is non-empty. This stops two empty ids from matching.
                        note.isShelfNote = TextUtils.equals(note.userId, myUserId) && !TextUtils.isEmpty(myUserId);
                        note.userNick = noteObj.getString("userNick");
                        note.userHeadPic = noteObj.getString("userHeadPic");
                        notes.add(note);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notes;
    }

    public interface Callback {
        void onNotesLoaded(List<ChapterNoteData> notes);

        void onStateChanged(int state);
    }
}
