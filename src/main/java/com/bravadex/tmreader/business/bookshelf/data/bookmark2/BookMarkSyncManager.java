/*
 * Keeps the local bookmark store and the server in step. One of three public entry points calls
 * requestSync, which uses an atomic flag so that only one sync runs at a time. It then runs either
 * doSyncBookMark (network up and account activated) or a local-only refresh, on the caller's
 * thread or on a new one. doSyncBookMark builds push fields from locally changed bookmarks, posts
 * them, parses any returned bookmarks and hands everything to saveSyncMarks to update the
 * database. Results reach the shelf listener on the UI thread and, when requested, go out as a
 * BookShelfEvent on the EventBus; the branch that won the flag clears it when it finishes.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark2;

import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.tmreader.business.bookshelf.BookShelfPageListener;
import com.bravadex.tmreader.business.bookshelf.content.guide.TmallGuideHelper;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfEvent;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书签服务器，本地同步管理器
 */
public class BookMarkSyncManager {

    /**
     * Shelf page to refresh after a sync; it is read on the UI thread and skipped when null.
     */
    private BookShelfPageListener shelfView;

    private static final String TAG = "BookMarkSyncManager";

    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static BookMarkSyncManager instance;

    /**
     * True while a sync is in flight; set by compareAndSet in requestSync and cleared by whichever
     * branch then runs, so overlapping calls are dropped rather than queued.
     */
    private final AtomicBoolean syncing = new AtomicBoolean();

    private BookMarkSyncManager() {
    }

    public static synchronized BookMarkSyncManager getInstance() {
        if (instance == null) {
            instance = new BookMarkSyncManager();
        }
        return instance;
    }

    /**
     * 执行书签同步，同步完成后通过EventBus发送数量通知，方法执行后会执行网络请求，
     * 所以调用端注意不要阻塞主线程
     */
    public void syncBookMarks(boolean isPullData) {
        // Runs on the calling thread, network request included, and always posts the EventBus
        // result.
        requestSync(isPullData, false, true);
    }

    /**
     * 执行异步书签同步，同步完成后通过回调发送数量通知，不会阻塞主线程
     */
    public void syncBookMarksAsync(boolean isPullData) {
        // Runs on a new thread and posts no EventBus event; only the shelf listener hears of the
        // result.
        requestSync(isPullData, true, false);
    }

    /**
     * 执行书签同步，同步完成后通过EventBus和回调发送数量通知，不会阻塞主线程
     */
    public void syncBookMarksWithEvent(boolean isPullData, boolean sendEventBus) {
        // Same as syncBookMarksAsync, except that the caller decides whether the EventBus event is
        // posted.
        requestSync(isPullData, true, sendEventBus);
    }

    /**
     * isPullData asks the server to return its bookmarks; async chooses a new thread over the
     * caller's; sendEventBus controls the BookShelfEvent post.
     */
    private void requestSync(final boolean isPullData, boolean async, final boolean sendEventBus) {
        if (AppConfig.DEBUG) {
            LogUtils.d(TAG, "========== requestSyncBookMark: begin =========");
            LogUtils.i(TAG, "    isPullData = " + isPullData + ", async = " + async + ", sendEventBus = " + sendEventBus);
        }

        // compareAndSet wins only when no sync is running; a losing call returns at once, and its
        // isPullData request is not carried over to the running sync.
        boolean isSync = !syncing.compareAndSet(false, true);
        final boolean hasNet = NetworkUtils.isNetworkConnected();
        boolean isActivated = AccountManagerHolder.getAccountManager().isActivated();

        if (isSync) {
            if (AppConfig.DEBUG) {
                LogUtils.d(TAG, "=========   sync BookMark return: isSync= true");
            }
        } else {
            Runnable request;

            if (hasNet && isActivated) {// 去远程服务同步
                if (AppConfig.DEBUG) {
                    LogUtils.d(TAG, "   sync BookMark request server ...");
                }
                request = new Runnable() {
                    @Override
                    public void run() {
                        // doSyncBookMark clears the flag itself. A false result (a failure,
                        // nothing to push, or a successful sync that changed no marks) falls back
                        // to a local-only refresh.
                        boolean result = doSyncBookMark(isPullData, sendEventBus);
                        if (!result) {
                            syncLocalBookMarks(sendEventBus);
                        }
                        if (AppConfig.DEBUG) {
                            LogUtils.d(TAG, "========== sync BookMark end ==========");
                        }
                    }
                };
            } else {// 刷新UI
                LogUtils.d(TAG, "=========   sync BookMark return: hasNet= " + hasNet +
                        ",isActivated= " + isActivated);
                // This branch has no other place that clears the flag, so the flag is released in
                // finally even if the local refresh throws.
                request = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            syncLocalBookMarks(sendEventBus);
                        } finally {
                            syncing.set(false);
                        }
                    }
                };
            }

            // The new thread is started and not joined, so the call returns before the sync ends.
            if (async) {// 异步执行
                Thread thread = CommonUtils.newThread(request, TAG);
                thread.start();
            } else {// 同步执行
                request.run();
            }
        }
    }

    // 本地更新状态同步书签
    private void syncLocalBookMarks(boolean sendEventBus) {
        // Notifies only when the manager reports a local change, passing a count of 0 and asking
        // for a list refresh.
        if (BookMarkManager.getInstance().syncLocalBookMarks()) {
            notifyBookMarkCount(0, sendEventBus, true);
        }
    }

    /**
     * Builds the request fields and, as a side effect, fills deleteBids and modifyBids with the
     * book ids pushed as deletions and as additions or edits. Returns null only in push-only mode
     * with nothing to push. Example: isGetBookMarks false and every local mark at change type 0
     * leave both lists empty, so doSyncBookMark skips the request and returns false.
     */
    HashMap<String, String> buildSyncParams(boolean isGetBookMarks, List<String> deleteBids, List<String> modifyBids) {
        // push参数: 删除、更新、新增书签的bid和最近更新时间
        HashMap<String, String> pushParams = new HashMap<>();
        // 时间
        pushParams.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        // 是否获取服务器书签
        pushParams.put("getData", isGetBookMarks ? "1" : "0");
        // 书签的来源
        pushParams.put("source", String.valueOf(1));
        // 本地书签列表
        List<BookMarkInfo> localMarks = BookMarkManager.getInstance().getAllBookMarks();
        //  0 书籍正常状态、1 添加书签、 2 修改书签、 3删除书签
        // 是1，2，3状态的书，才需要同步到服务器
        try {
            // A JSON failure here is only logged, and the request still goes out with whatever
            // fields were already set.
            addLocalMarkParams(localMarks, pushParams, modifyBids, deleteBids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!isGetBookMarks) {// 上传到服务器
            if (modifyBids.isEmpty() && deleteBids.isEmpty()) {
                if (AppConfig.DEBUG) {
                    LogUtils.e(TAG, "   Do not need to pull down the bookmark and the local has not been changed, break sync bookmark");
                }
                return null;
            }
        }

        return pushParams;
    }

    // 执行同步
    private boolean doSyncBookMark(boolean isPullData, boolean sendEventBus) {
        // 同步前的时间点
        long updateTime;
        List<BookMarkInfo> serverMarks = null;
        List<String> modifyBids;
        List<String> deleteBids;
        boolean responseSuccess = false;
        int bookMarkSize = 0;
        boolean isMarkAffected = false;
        boolean isPaidNewBook = false;

        try {
            deleteBids = new ArrayList<>();
            modifyBids = new ArrayList<>();
            // 本地待同步的书籍列表
            HashMap<String, String> pushParams = buildSyncParams(isPullData, deleteBids, modifyBids);
            if (pushParams == null) {
                return false;
            }
            // Captured before the request is sent and later passed to saveSyncMarks as the cut-off
            // for local edits made while the request was in flight.
            long time = CommonUtils.currentTimeSeconds();
            HashMap<String, String> params = RequestParams.buildRequestParams(pushParams,
                    SignConstants.getSignKey(6));
            String url = APIConstants.getBookmarkUrl();
            StringResponseInfo httpResponseInfo = StringLoader.loadStringWithParams(url, params);

            if (AppConfig.DEBUG) {
                LogUtils.d(TAG, "   url= " + url);
                LogUtils.d(TAG, "   requestParams= " + params.toString());
                LogUtils.d(TAG, "   httpResponseInfo= " + httpResponseInfo);
            }

            updateTime = time;

            if (httpResponseInfo != null && httpResponseInfo.isSuccess()) {
                String json = httpResponseInfo.getData();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonArrayObj = new JSONObject(json);
                    // data中包含的书架列表
                    JSONArray jsonArray = jsonArrayObj.optJSONArray("bookmarks");

                    if (jsonArray != null) {
                        // Counts raw array entries, including ones parseBookMark rejects; this raw
                        // count is what notifyBookMarkCount reports.
                        bookMarkSize = jsonArray.length();
                    }

                    if (bookMarkSize > 0) {
                        // 从服务器获取的书签
                        serverMarks = new ArrayList<>(bookMarkSize);
                        for (int i = 0; i < bookMarkSize; i++) {
                            JSONObject itemObj = jsonArray.getJSONObject(i);
                            BookMarkInfo markInfo = parseBookMark(itemObj);
                            if (markInfo != null) {
                                // Records the server's gift value (parsed into chapterCount) per
                                // book; addLocalMarkParams later reads it back through
                                // hasGiftType.
                                BookMarkGiftStore.getInstance().putGiftType(markInfo.getBookId(),
                                        markInfo.getChapterCount());
                                // Set at most once per sync, and only by an audio book entry with
                                // isTmNewPaidBook true. It reaches TmallGuideHelper only after
                                // a successful sync.
                                if (!isPaidNewBook && markInfo.isAudioBook() && itemObj != null
                                        && itemObj.optBoolean("isTmNewPaidBook")) {
                                    isPaidNewBook = true;
                                }
                                serverMarks.add(markInfo);
                            }
                        }
                    }
                }

                // 计算时间：判断是否需要更新通知
                long timeUsed = CommonUtils.currentTimeSeconds() - time;
                if (AppConfig.DEBUG) {
                    LogUtils.i(TAG, "   requestSyncBookMarkInternal use time: " + timeUsed + " s");
                }

                // The sync counts as affecting marks if the server returned any valid bookmark or
                // this request pushed any change or deletion. This decides both the list refresh
                // flag and the return value.
                if ((serverMarks != null && !serverMarks.isEmpty())
                        || !modifyBids.isEmpty()
                        || !deleteBids.isEmpty()) {
                    isMarkAffected = true;
                }

                // Runs even when the server sent no bookmarks, so the pushed ids are still passed
                // on to the database update.
                saveSyncMarks(updateTime, serverMarks, modifyBids, deleteBids);
                responseSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "addPushMarkParams() error: " + e);
        } finally {
            // 同步未成功时通知同步结束
            if (!responseSuccess) {
                // On any failure, whether a null push map, an error response or a parse exception,
                // the shelf is refreshed and the flag released before the method returns false.
                notifySyncFinished();
                syncing.set(false);
            }
        }

        if (!responseSuccess) {
            return false;
        }

        // 同步成功，通知刷新
        TmallGuideHelper.setPendingShow(isPaidNewBook);
        // Listener and event are posted before the flag is cleared; a sync requested after the
        // clear starts a new round.
        notifyBookMarkCount(bookMarkSize, sendEventBus, isMarkAffected);
        syncing.set(false);
        // Returns false after a successful sync that touched nothing, which makes the caller also
        // run the local refresh.
        return isMarkAffected;
    }

    /**
     * Only refreshes the shelf listener on the UI thread; unlike notifyBookMarkCount, it posts no
     * event.
     */
    private void notifySyncFinished() {
        // 通知同步结束
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(shelfView != null){
                    shelfView.onRefresh();
                }
            }
        });
    }

    // 通知书籍信息更新
    private void notifyBookMarkCount(final int count, final boolean sendEventBus, final boolean refreshBookMarkList) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(shelfView != null){
                    shelfView.onPageSelected(count);
                }
                if (sendEventBus) {
                    BookShelfEvent bookShelfEvent = new BookShelfEvent();
                    bookShelfEvent.event = 0;
                    bookShelfEvent.affectMarkNum = count;
                    // Tells subscribers whether the list itself changed, separately from the
                    // count.
                    bookShelfEvent.refreshBookMarkList = refreshBookMarkList;
                    EventBus.post(bookShelfEvent);
                }
            }
        });
    }

    /**
     * Only marks with rank 1 take part. Each one adds bookId mapped to updateTime in clientBids,
     * whether or not it changed, and a mark with a non-zero change type also adds an entry to
     * bookmarks. Type 3 sends a short delete entry and goes to deleteBids; types 1 and 2 send the
     * full reading state and go to modifyBids. Any other non-zero type sends only the base fields
     * and joins neither list.
     */
    private void addLocalMarkParams(List<BookMarkInfo> localMarks,
                                    HashMap<String, String> pushParams,
                                    List<String> modifyBids,
                                    List<String> deleteBids) throws JSONException {

        JSONArray updateMarks = new JSONArray();
        JSONObject clientBids = new JSONObject();
        String bookMarks;
        String bids;

        if (localMarks != null) {
            for (BookMarkInfo markInfo : localMarks) {
                // 只更新来源为1的书签
                if (markInfo.getRank() == 1) {
                    // 上传服务器标记的本地bids
                    clientBids.put(markInfo.getBookId(), markInfo.getUpdateTime());
                    // 每次同步记录需要同步到服务器的书籍
                    int changeType = markInfo.getChangeType();
                    if (changeType != 0) {
                        JSONObject innerJsonObj = new JSONObject();
                        innerJsonObj.put("bookId", markInfo.getBookId());
                        innerJsonObj.put("topClass", markInfo.getBookChannel());
                        innerJsonObj.put("updateTime", markInfo.getUpdateTime());
                        innerJsonObj.put("source", markInfo.getRank());

                        if (changeType == 3) {
                            innerJsonObj.put("action", 3);
                            deleteBids.add(markInfo.getBookId());
                        } else if (changeType == 1
                                || changeType == 2) {
                            innerJsonObj.put("chapterId", markInfo.getChapterId());
                            innerJsonObj.put("orderId", markInfo.getBookStatus());
                            innerJsonObj.put("readTime", markInfo.getReadTime());
                            innerJsonObj.put("percent", markInfo.getReadPercent());
                            innerJsonObj.put("maxChapter", markInfo.getChapterNum());
                            innerJsonObj.put("offset", markInfo.getReadOffset());
                            innerJsonObj.put("offsetType", markInfo.getReadStatus());
                            innerJsonObj.put("action", markInfo.getChangeType());
                            innerJsonObj.put("format", markInfo.getBookCategory());
                            // gift is 1 when the gift store holds a type for this book, filled
                            // from earlier server responses.
                            innerJsonObj.put("gift", BookMarkGiftStore.getInstance().hasGiftType(markInfo.getBookId()) ? 1
                                    : 0);
                            // Chapter name and excerpt are URI-encoded here and decoded again in
                            // parseBookMark.
                            innerJsonObj.put("lastReadingChapterName", Uri.encode(markInfo.getLastChapterName()));
                            innerJsonObj.put("lastReadingWords", Uri.encode(markInfo.getLastContent()));
                            modifyBids.add(markInfo.getBookId());
                        }

                        updateMarks.put(innerJsonObj);
                    }
                }
            }
        }

        bookMarks = updateMarks.toString();
        bids = clientBids.toString();

        // With no qualifying marks, these are the empty JSON array and the empty JSON object.
        pushParams.put("bookmarks", bookMarks);
        pushParams.put("clientBids", bids);

        if (AppConfig.DEBUG) {
            LogUtils.i(TAG, "   clientBids= " + clientBids);
            LogUtils.i(TAG, "   bookmarks= " + updateMarks);
            LogUtils.i(TAG, "   modifyBids= " + modifyBids);
            LogUtils.i(TAG, "   deleteBids= " + deleteBids);
        }
    }

    // 解析书籍信息
    BookMarkInfo parseBookMark(JSONObject jsonObj) {
        // Returns null for a null object or for one without a bookId. Missing fields fall back to
        // the optX defaults of 0 or an empty string, and some server keys feed differently named
        // setters, for example gift into chapterCount and orderId into bookStatus.
        BookMarkInfo bookMark = null;

        if (jsonObj != null) {
            bookMark = new BookMarkInfo();

            bookMark.setBookId(jsonObj.optString("bookId"));
            bookMark.setBookName(jsonObj.optString("bookName"));
            if (TextUtils.isEmpty(bookMark.getBookId())) {
                return null;
            }

            bookMark.setChapterCount(jsonObj.optInt("gift"));
            bookMark.setRank(jsonObj.optInt("source"));
            bookMark.setBookChannel(jsonObj.optInt("topClass"));
            bookMark.setChapterId(jsonObj.optString("chapterId"));
            bookMark.setBookStatus(jsonObj.optInt("orderId")); // 用于记录章节orderId
            bookMark.setReadTime(jsonObj.optLong("readTime"));
            bookMark.setReadPercent(jsonObj.optInt("percent"));
            bookMark.setChapterNum(jsonObj.optInt("maxChapter"));
            bookMark.setReadOffset(jsonObj.optLong("offset"));
            bookMark.setReadStatus(jsonObj.optInt("offsetType"));
            bookMark.setBookCoverUrl(jsonObj.optString("cover"));
            bookMark.setUpdateTime(jsonObj.optLong("updateTime"));
            bookMark.setChangeType(jsonObj.optInt("action"));
            bookMark.setBookCategory(jsonObj.optString("format"));
            bookMark.setAuthorName(jsonObj.optString("author"));
            bookMark.setLastChapterName(Uri.decode(jsonObj.optString("lastReadingChapterName")));
            bookMark.setLastContent(Uri.decode(jsonObj.optString("lastReadingWords")));


            // An entry without bookType is stored as type 2; an explicit bookType is kept as
            // given.
            if (jsonObj.has("bookType")) {
                bookMark.setBookType(jsonObj.optInt("bookType"));
            } else {

                bookMark.setBookType(2);
            }
        }

        return bookMark;
    }

    // 根据同步更新结果，更新本地数据库
    public void saveSyncMarks(long updateTime, List<BookMarkInfo> serverMarks,
                              List<String> modifyBids, List<String> deleteBids) {
        // 服务器返回的书签都加入删除列表
        if (serverMarks != null && !serverMarks.isEmpty()) {
            // Server ids are appended in place to the caller's deleteBids list, skipping ids
            // already present, so each id appears once when removeBookMarks runs.
            for (BookMarkInfo markInfo : serverMarks) {
                if (!deleteBids.contains(markInfo.getBookId())) {
                    deleteBids.add(markInfo.getBookId());
                }
            }
        }

        // 同步开始后本地又更新过的书籍不按同步结果更新
        List<BookMarkInfo> newMarks = BookMarkManager.getInstance().getBookMarksFrom(updateTime);

        // modifyBids is changed in place; ids in newMarks that were not pushed are simply ignored.
        if (newMarks != null && !newMarks.isEmpty()) {
            for (BookMarkInfo newMark : newMarks) {
                if (modifyBids.contains(newMark.getBookId())) {
                    modifyBids.remove(newMark.getBookId());
                }
            }
        }

        // Receives the server marks, possibly null, together with both adjusted id lists.
        BookMarkManager.getInstance().removeBookMarks(serverMarks, modifyBids, deleteBids);

        if (AppConfig.DEBUG) {
            long usedTime = CommonUtils.currentTimeSeconds() - updateTime;
            LogUtils.i(TAG, "   updateSyncMarks to DB use time: " + usedTime + " s");
        }
    }
}
