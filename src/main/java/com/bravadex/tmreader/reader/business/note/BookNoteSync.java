/*
 * Performs two-way note sync with the server for one book or for a set of books taken from the
 * bookmark database. runSync queues a work-thread task that calls syncNotes and a UI-thread task
 * that turns its Boolean into onSuccess or onError. syncNotes gathers local rows with a non-zero
 * change type and posts them grouped per book, alongside each book's stored usn. It then replaces
 * those rows with the server's notes and saves the returned usn through SyncTimestampStore.
 * syncNotes is synchronized, so calls on this instance run one at a time over the shared table and
 * usn store.
 */
package com.bravadex.tmreader.reader.business.note;

import android.os.Looper;
import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkDbControl;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.util.FileLogger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookNoteSync {

    public static synchronized BookNoteSync getInstance() {
        if (instance == null) {
            instance = new BookNoteSync();
        }
        return instance;
    }

    private static BookNoteSync instance;

    private SyncTimestampStore syncStore = new SyncTimestampStore();
    private TaskManager taskManager = new TaskManager();

    private BookNoteSync() { }

    /**
     * 同步指定书本的笔记
     * @param bookId 书本ID
     */
    public void syncBook(String bookId, SyncCallback callback) {
        // An empty id does nothing: no task is queued and the callback is never called.
        if (!TextUtils.isEmpty(bookId)) {
            runSync(bookId, callback);
        }
    }

    /**
     * 同步所有书本的笔记
     */
    public void syncAll(SyncCallback callback) {
        // A null id makes syncNotes pick the books itself from the bookmark database.
        runSync(null, callback);
    }

    private void runSync(final String bookId, final SyncCallback callback) {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Boolean onExecute(TaskManager taskManager, Object result) {
                return syncNotes(bookId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object result) {
                if (callback != null) {
                    // Anything other than Boolean true, including null, counts as failure.
                    if (result instanceof Boolean && (boolean) result) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }

                return null;
            }
        }).execute();
    }

    public synchronized boolean syncNotes(String bookId) {
        // In debug builds a main-thread call fails fast, since the method does database and
        // network work.
        if (AppConfig.DEBUG) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new RuntimeException("Do not call this method in Main Thread!");
            }
        }

        // Without a valid account, the method returns true without touching the network or the
        // table.
        if (!AccountHelper.isAccountTypeValid()) { return true; }

        List<String> bookIds;
        List<BookNote> pendingNotes;

        if (TextUtils.isEmpty(bookId)) {
            // An empty bookmark list ends the sync as a success, with no request sent.
            List<BookMarkInfo> infos = BookMarkDbControl.getInstance().getBookMarksWithLimit("5");
            if (CollectionUtils.isEmpty(infos)) { return true; }

            bookIds = new ArrayList<>();
            for (BookMarkInfo info : infos) { bookIds.add(info.getBookId()); }
            // Every pending note is sent, including notes for books outside the chosen list.
            // appendNotes adds entries for those books.
            pendingNotes = BookNoteDao.getInstance().getPendingAll();
        } else {
            bookIds = Collections.singletonList(bookId);
            // For one book, the rows sent are those whose change type is not 0.
            pendingNotes = BookNoteDao.getInstance().getLocalByBook(bookId);
        }

        StringResponseInfo response = buildRequest(pendingNotes, bookIds);
        if (response != null && response.isSuccess()) {
            if (AppConfig.DEBUG) {
                FileLogger.d("BookNoteSync", "result " + response.getData());
            }
            // Only a successful response updates local rows and usn values. On failure the pending
            // rows stay as they are and are selected again by the next sync.
            applyServerNotes(response.getData());
            return true;
        } else {
            if (AppConfig.DEBUG) {
                FileLogger.d("BookNoteSync", "result Error " + (response != null ? response.getData() : "null"));
            }
            return false;
        }
    }

    private StringResponseInfo buildRequest(List<BookNote> pendingNotes, List<String> bookIds) {
        HashMap<String, String> paramsMap = new HashMap<>(5);
        paramsMap.put("userId", AccountHelper.getUserId());
        paramsMap.put("bookList", buildBookList(pendingNotes, bookIds));
        String secretKey = SignConstants.getSignKey(12);
        Map<String, String> requestArgs = RequestParams.buildRequestParams(paramsMap, secretKey);
        // The timestamp is put into the map after buildRequestParams has produced it.
        requestArgs.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        if (AppConfig.DEBUG) {
            FileLogger.d("BookNoteSync", "request args  " + requestArgs.toString());
        }

        return StringLoader.loadStringWithParams(APIConstants.getNoteSyncUrl(), requestArgs);
    }

    private String buildBookList(List<BookNote> pendingNotes, List<String> bookIds) {
        Map<String, JSONObject> memo = new HashMap<>(5);

        for (String id : bookIds) {
            // Every requested book appears even when it has no pending notes, carrying its stored
            // usn, which defaults to "0".
            JSONObject book = buildBookJson(id, syncStore.getUsn(id));
            memo.put(id, book);
        }

        if (!CollectionUtils.isEmpty(pendingNotes)) {
            appendNotes(memo, pendingNotes, syncStore);
        }

        // Arrays.toString joins each JSONObject's text with ", " inside brackets, giving a JSON
        // array. For example, book A with usn "0" plus a change-type 3 note n1 for book B gives
        // [{"bookId":"A","usn":"0"},
        // {"bookId":"B","usn":"0","updateList":[{"action":3,"detail":{"noteUuid":"n1"}}]}], with
        // book order set by the HashMap.
        return Arrays.toString(memo.values().toArray());
    }

    private void appendNotes(final Map<String, JSONObject> bookJsonMap, List<BookNote> pendingNotes, SyncTimestampStore syncStore) {
        JSONObject bookJson;
        String bookId;
        for (BookNote note : pendingNotes) {
            bookId = note.getBookId();
            bookJson = bookJsonMap.get(bookId);
            if (bookJson == null) {
                bookJson = buildBookJson(bookId, syncStore.getUsn(bookId));
                bookJsonMap.put(bookId, bookJson);
            }
            appendUpdate(bookJson, note);
        }
    }

    private JSONObject buildBookJson(String id, String usn) {
        JSONObject book = new JSONObject();
        try {
            book.put("bookId", id);
            book.put("usn", usn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return book;
    }

    private void appendUpdate(JSONObject book, BookNote note) {
        // The update list is created on the first note for a book and reused for later ones.
        JSONArray array = (JSONArray) book.opt("updateList");
        if (array == null) {
            array = new JSONArray();
            try {
                book.put("updateList", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int type = note.getChangeType();
        JSONObject obj = new JSONObject();
        // The entry is added before its fields are set. The array holds the same object, so the
        // later puts still show up in it.
        array.put(obj);
        try {
            obj.put("action", type);
            JSONObject detail = new JSONObject();
            obj.put("detail", detail);
            // Change type 1 sends every field, 2 sends only UUID, type, text and update time, and
            // 3 sends only the UUID. Any other value leaves detail empty.
            switch (type) {
                case 1:
                    detail.put("noteUuid", note.getUuid());
                    detail.put("chapterId", note.getChapterId());
                    detail.put("offset", note.getStartOffset());
                    detail.put("offset2", note.getEndOffset());
                    detail.put("offsetType", note.getOffsetType());
                    detail.put("noteType", note.getNoteType());
                    detail.put("noteText", note.getNote());
                    detail.put("content", note.getContent());
                    detail.put("percent", note.getPercent());
                    detail.put("createTime", note.getCreateTime());
                    detail.put("updateTime", note.getUpdateTime());
                    break;
                case 2:
                    detail.put("noteUuid", note.getUuid());
                    detail.put("noteType", note.getNoteType());
                    detail.put("noteText", note.getNote());
                    detail.put("updateTime", note.getUpdateTime());
                    break;
                case 3:
                    detail.put("noteUuid", note.getUuid());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyServerNotes(String result) {
        if (TextUtils.isEmpty(result)) { return; }

        Gson gson = new Gson();
        SyncBookItem[] books = gson.fromJson(result, SyncBookItem[].class);
        if (books == null || books.length == 0) { return; }

        for (SyncBookItem book : books) {
            // Each returned book's pending local rows are deleted first, and then the server's
            // notes are written, so the server's copy replaces local changes for that book.
            BookNoteDao.getInstance().deleteLocalByBook(book.bookId);
            if (!CollectionUtils.isEmpty(book.notes)) {
                for (NoteItem item : book.notes) {
                    // Deleted notes are removed by UUID. The rest are upserted with change type 0
                    // via toBookNote.
                    if (item.deleted) {
                        BookNoteDao.getInstance().deleteByUuid(item.noteUuid);
                    } else {
                        BookNote note = toBookNote(item);
                        BookNoteDao.getInstance().saveNote(note);
                    }
                }
            }
            // The usn is stored only after the book's notes are written, and the next request for
            // that book sends it back.
            syncStore.setUsn(book.bookId, book.usn);
        }
    }

    private BookNote toBookNote(NoteItem item) {
        BookNote note = new BookNote();
        note.setChangeType(0);
        note.setBookId(item.bookId);
        note.setChapterId(item.chapterId);
        note.setContent(item.content);
        note.setNote(item.noteText);
        note.setNoteType(item.noteType);
        note.setUuid(item.noteUuid);
        note.setStartOffset(item.offset);
        note.setEndOffset(item.endOffset);
        note.setOffsetType(item.offsetType);
        note.setPercent(item.percent);
        note.setCreateTime(item.createTime);
        note.setUpdateTime(item.updateTime);

        // Review status and like count keep their BookNote defaults when publicInfo is absent.
        if (item.publicInfo != null) {
            note.setReviewStatus(item.publicInfo.reviewStatus);
            note.setLikeCount(item.publicInfo.likeCount);
        }

        return note;
    }

    /**
     * Gson target for one book in the response array. The JSON name noteList fills notes.
     */
    private static class SyncBookItem {
        @SerializedName("bookId") private String bookId;
        @SerializedName("usn") private long usn;
        @SerializedName("noteList") private List<NoteItem> notes;
    }

    private static class NoteItem {
        @SerializedName("bookId") private String bookId;
        @SerializedName("chapterId") private String chapterId;
        @SerializedName("content") private String content;
        @SerializedName("noteText") private String noteText;
        @SerializedName("noteType") private int noteType;
        @SerializedName("noteUuid") private String noteUuid;
        @SerializedName("offset") private int offset;
        @SerializedName("offset2") private int endOffset;
        @SerializedName("offsetType") private int offsetType;
        @SerializedName("percent") private int percent;
        @SerializedName("createTime") private long createTime;
        @SerializedName("updateTime") private long updateTime;
        /**
         * The JSON flag isDelete decides between deletion and upsert in applyServerNotes.
         */
        @SerializedName("isDelete") private boolean deleted;
        @SerializedName("publicInfo") private PublicInfo publicInfo;
    }

    private static class PublicInfo {
        @SerializedName("likeCnt") private int likeCount;
        @SerializedName("reviewStatus") private int reviewStatus;
    }

    public interface SyncCallback {
        void onSuccess();

        void onError();
    }
}
