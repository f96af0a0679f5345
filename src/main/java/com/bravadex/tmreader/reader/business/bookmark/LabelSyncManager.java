/*
 * Pushes locally pending label changes to the server and applies the server's reply to the label
 * table. A sync queues two tasks: pushLocalChanges on a worker thread, then a UI-thread task that
 * reports the boolean result to the callback. For each book, the push sends the last server update
 * time kept in LabelSyncSettings together with that book's added and deleted labels. For each
 * book, the reply gives a new update time and a state that either confirms the local changes or
 * replaces the local labels. The stored times go out again in the next request.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.data.model.Label;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkDbControl;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelSyncManager {
    private LabelSyncSettings settings = new LabelSyncSettings();
    private TaskManager taskManager;

    private static LabelSyncManager instance;

    public static synchronized LabelSyncManager getInstance() {
        if (instance == null) {
            instance = new LabelSyncManager();
        }
        return instance;
    }

    private LabelSyncManager() {
        taskManager = new TaskManager();
    }

    /**
     * Sync the label for the given book
     * @param bookId the book id to sync
     * @param callback the sync callback
     */
    public void syncBook(String bookId, final SyncCallback callback) {
        // An empty book id returns without queueing anything, so the callback is never called.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        syncInternal(bookId, callback);

    }

    /**
     * Sync all the label for all books
     * @param callback the sync callback
     */
    public void syncAll(final SyncCallback callback) {
        // A null book id makes pushLocalChanges take its all-books path.
        syncInternal(null, callback);
    }

    /**
     * The lock covers only the queueing of the two tasks; the work itself runs later on the task
     * threads.
     */
    private synchronized void syncInternal(final String bookId, final SyncCallback callback) {
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                return runPush(taskManager, obj);
            }

            public Boolean runPush(TaskManager taskManager, Object obj) {
                return pushLocalChanges(bookId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                if (callback != null) {
                    // Anything but a Boolean true is reported through onError.
                    if (obj instanceof Boolean && (boolean) obj) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
                return null;
            }
        }).execute();
    }

    /**
     * 发送修改到服务器，并且把修改保存到数据库
     */
    public boolean pushLocalChanges(String bookId) {
        List<String> bookIds;
        List<Label> changedLabels;
        // If no bookId, sync all changed labels back to server
        if (TextUtils.isEmpty(bookId)) {
            // Without a book id, the books sent are those BookMarkDbControl returns for the limit
            // "5", while the changed labels come from every book; a book that has changes but is
            // outside that list still gets an entry in addChangesToMap. If that query is empty,
            // nothing is sent and the push counts as success.
            List<BookMarkInfo> bookMarkInfoList = BookMarkDbControl.getInstance().getBookMarksWithLimit("5");
            if (CollectionUtils.isEmpty(bookMarkInfoList)) {
                return true;
            }
            bookIds = new ArrayList<>();
            for (BookMarkInfo bookMarkInfo : bookMarkInfoList) {
                bookIds.add(bookMarkInfo.getBookId());
            }
            changedLabels = BookLabelDb.getInstance().getAllChangedLabels();
        } else {
            bookIds = Collections.singletonList(bookId);
            changedLabels = BookLabelDb.getInstance().getChangedLabelsForBook(bookId);
        }
        // Local data changes only when the response reports success; otherwise the table is left
        // as it was and false is returned.
        StringResponseInfo responseInfo = postSyncRequest(changedLabels, bookIds);
        if (responseInfo != null && responseInfo.isSuccess()) {
            applyServerChanges(responseInfo.getData());
            return true;
        }
        return false;
    }

    /**
     * The parameters carry userId and the change JSON under bookList and pass through
     * RequestParams.buildRequestParams with a SignConstants key; the timestamp is added after that
     * call returns.
     */
    private StringResponseInfo postSyncRequest(List<Label> changedLabels, List<String> bookIds) {
        HashMap<String, String> paramMap = new HashMap<>(5);
        paramMap.put("userId", AccountHelper.getUserId());
        paramMap.put("bookList", buildChangeJson(changedLabels, bookIds));
        Map<String, String> requestMap = RequestParams.buildRequestParams(paramMap,
                SignConstants.getSignKey(12));
        requestMap.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        return StringLoader.loadStringWithParams(APIConstants.getInnerBookmarkUrl(), requestMap);
    }

    /**
     * Parses the reply as a SyncItem array. Each item's update time is stored before its state is
     * checked, so items of any state advance the time. State 0 purges the book's deleted rows and
     * marks the rest synced; state 1 replaces the book's rows with the server's list.
     */
    private void applyServerChanges(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        // Update local data
        SyncItem[] syncItems = new Gson().fromJson(result, SyncItem[].class);
        if (syncItems == null || syncItems.length <= 0) {
            return;
        }

        for (SyncItem item : syncItems) {
            settings.setUpdateTime(item.bookId, item.updateTime);
            if (item.state == 0) {
                BookLabelDb.getInstance().markSynced(item.bookId);
            } else if (item.state == 1) { // replace the local labels with the server's list
                BookLabelDb.getInstance().deleteBookLabels(item.bookId);
                List<Label> labels = item.bookmarkList;
                if (labels != null && !labels.isEmpty()) {
                    // Each server label gets the item's book id and change type 0, so it is stored
                    // as synced and not pushed back on the next sync.
                    for (Label label : labels) {
                        label.setBookId(item.bookId);
                        // mark as synced
                        label.setChangeType(0);
                    }
                    BookLabelDb.getInstance().insertAll(labels);
                }
            }

        }
    }

    /**
     * Builds a JSON array with one object per book. Example: ids [b1, b2] plus one added and one
     * deleted label of b1 give b1 an addList and a deleteList of one label each, and b2 an empty
     * updateList. Entry order follows HashMap iteration, not the order of bookIds. By default Gson
     * leaves out null lists, so a book without deletions sends no deleteList.
     */
    private String buildChangeJson(List<Label> changedLabels, List<String> bookIds) {
        Map<String, UpdateEntry> changeInfo = new HashMap<>(5);
        for (String bookId : bookIds) {
            changeInfo.put(bookId, new UpdateEntry(bookId, settings.getUpdateTime(bookId)));
        }
        if (!CollectionUtils.isEmpty(changedLabels)) {
            addChangesToMap(changeInfo, changedLabels, settings);
        }
        return new Gson().toJson(changeInfo.values());
    }

    private void addChangesToMap(Map<String, UpdateEntry> changeInfo, List<Label> labels, LabelSyncSettings settings) {
        for (Label label : labels) {
            String bookId = label.getBookId();
            // Reuses the book's entry when there is one, so its changes are grouped; a book not
            // among bookIds gets a new entry with its stored time.
            UpdateEntry entry = changeInfo.get(bookId);
            if (entry == null) {
                entry = new UpdateEntry(bookId, settings.getUpdateTime(bookId));
                changeInfo.put(bookId, entry);
            }
            entry.addChange(label);
        }
    }

    /**
     * Per-book request object; updateTime is the stored string, which is "0" for a book that has
     * never synced.
     */
    private static class UpdateEntry {

        @SerializedName("bookId")
        private String bookId;

        @SerializedName("updateTime")
        private String updateTime;

        @SerializedName("updateList")
        private ChangeSet updateList;

        private UpdateEntry(String bookId, String updateTime) {
            this.bookId = bookId;
            this.updateTime = updateTime;
            updateList = new ChangeSet();
        }

        /**
         * Any change type other than 3 counts as an add, and each list is created only when it
         * gets its first label.
         */
        private void addChange(Label label) {
            // change type 3 marks a deleted label
            if (label.getChangeType() == 3) {
                if (updateList.deleteList == null) {
                    updateList.deleteList = new ArrayList<>();
                }
                updateList.deleteList.add(label);
            } else {
                if (updateList.addList == null) {
                    updateList.addList = new ArrayList<>();
                }
                updateList.addList.add(label);
            }
        }
    }

    private static class ChangeSet {
        @SerializedName("addList")
        private List<Label> addList;

        @SerializedName("deleteList")
        private List<Label> deleteList;
    }

    /**
     * Per-book item of the server reply, filled by Gson; a state other than 0 or 1 only updates
     * the stored time and leaves the labels unchanged.
     */
    public static class SyncItem {
        @SerializedName("bookId")
        public String bookId;

        @SerializedName("updateTime")
        public long updateTime;

        @SerializedName("state")
        public int state;

        @SerializedName("bookmarkList")
        public List<Label> bookmarkList;
    }

    public interface SyncCallback {
        void onSuccess();

        void onError();
    }
}
