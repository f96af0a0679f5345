/*
 * Serves the bookshelf screen with bookmark data, which BookMarkManager holds, and with
 * recommendation cards that this singleton fetches from the promotion endpoint and keeps.
 * onRefresh picks which source to reload. Each reload runs its fetch on a worker thread through
 * TaskManager, then stores the result and calls the single registered listener on the UI thread. A
 * loading flag and the time of the last successful fetch decide whether a recommendation reload
 * may start.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @description：数据获取和缓存，数据变更通知
 **/
public class ShelfDataRepository implements ShelfDataObserver {
    private static final String TAG = "ShelfDataRepository";
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static ShelfDataRepository instance;
    /**
     * Starts as an empty RecommendData, so getRecommendData returns a non-null value before the
     * first fetch. It is replaced only by a successful parse.
     */
    private RecommendData recommendData;
    /**
     * Set in requestRecommend after a successful response, and zeroed by onRefresh when
     * resetRecommendTime is true.
     */
    private long lastRecommendTime;
    private boolean recommendLoading;
    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    private DataChangeListener listener;

    private ShelfDataRepository() {
        recommendData = new RecommendData();
    }

    public static synchronized ShelfDataRepository getInstance() {
        if (instance == null) {
            instance = new ShelfDataRepository();
        }
        return instance;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 拉取书籍更新数据
     */
    private void reloadBookmarks() {
        if (DEBUG) {
            FileLogger.verboseWithStack(TAG, " try loadBookMarkLists");
        }
        // The worker task reloads and reads the bookmarks. The UI task notifies only if a List
        // came back, which keeps the listener call on the UI thread.
        new TaskManager("reload_bookshelf_bookmark").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object args) {
                BookMarkManager.getInstance().reloadBookMarks();
                List<BookMarkInfo> bookMarkList = BookMarkManager.getInstance().getBookMarks();
                return bookMarkList;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object args) {
                if (args instanceof List) {
                    notifyDataChange(1);
                }
                return args;
            }
        }).execute();
    }

    /**
     * 拉取推荐数据
     */
    private synchronized void reloadRecommend() {
        // The check and the setting of the loading flag both happen while holding the lock, so two
        // concurrent calls cannot both start a request.
        if (!shouldReloadRecommend()) {
            return;
        }

        setRecommendLoading(true);
        new TaskManager("reload_bookshelf_recommend").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object args) {
                RecommendData recommendData = null;
                try {
                    recommendData = requestRecommend();
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }

                return recommendData;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object args) {
                // The flag is cleared here on the UI thread even when the fetch failed, so a later
                // refresh can retry. A null result keeps the previous recommendData and sends no
                // notification.
                setRecommendLoading(false);
                if (args instanceof RecommendData) {
                    recommendData = (RecommendData) args;
                    notifyDataChange(1);
                }
                return null;
            }
        }).execute();
    }

    private boolean shouldReloadRecommend() {
        final long current = System.currentTimeMillis();
        if (DEBUG) {
            FileLogger.verboseWithStack(TAG, " try loadRecommendCard deltaTime[" +
                    Math.abs(current - lastRecommendTime) + "]");
        }
        if (Math.abs(current - lastRecommendTime) < 0L) {
            return false;
        }
        // A request still in flight blocks a new one until its UI step clears the flag.
        if (isRecommendLoading()) {
            return false;
        }
        return true;
    }

    private synchronized void setRecommendLoading(boolean recommendLoading) {
        this.recommendLoading = recommendLoading;
    }

    private synchronized boolean isRecommendLoading() {
        return recommendLoading;
    }

    private RecommendData requestRecommend() {
        // Asks for cards at positions 1, 2 and 3. RequestParams then signs the parameters with
        // sign key 13 before the request is sent.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("posIndex", "1,2,3");
        params.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        params.put("userId", AccountHelper.getUserId());

        HashMap<String, String> finalParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(13));

        StringResponseInfo responseInfo = StringLoader.loadStringWithParams(APIConstants.getPromotionListUrl(), finalParams);
        if (DEBUG && null != responseInfo) {
            FileLogger.e("RecommendData", "RecommendDataRequest response: " + responseInfo.getRawData());
        }

        RecommendData recommendData = null;
        if (null != responseInfo && responseInfo.isSuccess()) {
            recommendData = CardParser.parseCards(responseInfo.getData());
            // Sorting uses the cards' own natural ordering; a list of zero or one card needs no
            // sort.
            if (null != recommendData && recommendData.recommendList.size() > 1) {
                Collections.sort(recommendData.recommendList);
            }
            // Recorded whenever the response reports success, even if parsing then returned null.
            lastRecommendTime = System.currentTimeMillis();
        }
        return recommendData;
    }

    /**
     * Policy 8 reloads only recommendations, policy 4 only bookmarks, and any other value reloads
     * both. When resetRecommendTime is true, the stored fetch time is zeroed first.
     */
    public void onRefresh(final int policyType, final boolean resetRecommendTime) {
        if (resetRecommendTime) {
            lastRecommendTime = 0;
        }

        switch (policyType) {
            case 8:
                reloadRecommend();
                break;
            case 4:
                reloadBookmarks();
                break;
            default:
                reloadBookmarks();
                reloadRecommend();
                break;
        }
    }

    public synchronized List<BookMarkInfo> getBookmarks() {
        return BookMarkManager.getInstance().getBookMarks();
    }

    public synchronized RecommendData getRecommendData() {
        return recommendData;
    }

    /**
     * 通知变更
     */
    private synchronized void notifyDataChange(final int policyType) {
        if (DEBUG) {
            try {
                FileLogger.verboseWithStack(TAG, " try notifyDataChange");
                StringBuilder sb = new StringBuilder();
                sb.append("notifyDataChange current ")
                        .append("DataRecommendData[")
                        .append(recommendData != null ? recommendData.toString() : "null")
                        .append("] \n BookMarkInfo[")
                        .append(getBookmarks().toString())
                        .append("] ");
                FileLogger.logLong(TAG, sb.toString());
            } catch (Exception e) {
            }
        }
        if (listener != null) {
            listener.onDataChanged(policyType);
        }
    }

    /**
     * Delegates to BookMarkManager.deleteBookMarks2 with the given list and returns its result.
     */
    public boolean saveBookmarks(List<BookMarkInfo> bookMarkInfoList) {
        return BookMarkManager.getInstance().deleteBookMarks2(bookMarkInfoList);
    }
}
