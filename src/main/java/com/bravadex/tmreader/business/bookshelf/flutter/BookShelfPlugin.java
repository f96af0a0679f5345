/*
 * Bridges the native bookshelf and Flutter. It answers method calls for bookmark lists, pay info,
 * new-user data, edit mode, limit info, selection changes and promotion popups, and pushes
 * onBookMarksChange, onEditFinish and onNewUserDataChange back through notifyMethod. The
 * constructor builds a selector, pop manager, account refresher and pay-info store, registers with
 * the event bus and the repository, then requests an initial refresh. onRelease undoes the account
 * and event-bus registrations and clears the static pop manager reference. The cached new-user
 * data is compared on each repository change so Flutter hears only about real differences.
 */
package com.bravadex.tmreader.business.bookshelf.flutter;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkSelector;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfEvent;
import com.bravadex.tmreader.business.bookshelf.data.ShelfDataObserver;
import com.bravadex.tmreader.business.bookshelf.data.ShelfDataRepository;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.business.main.MainPopManager;
import com.bravadex.tmreader.business.promotion.PromotionDialog;
import com.bravadex.tmreader.business.promotion.PromotionInfo;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.flutter.JsonMapUtils;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 书架引擎Flutter通道
 */
public class BookShelfPlugin extends BaseChannelHandler implements ShelfDataObserver.DataChangeListener {

    /**
     * Holds the bookmark selection. It is shared with popManager through that object's constructor
     * and is updated before popManager.refreshShareItems runs.
     */
    private BookMarkSelector bookShelfModel;
    private MainPopManager popManager;
    private AccountChangeRefresher accountRefresher;
    private BookPayInfoStore payInfoStore;
    /**
     * Last recommend book returned by findNewUserData; onDataChanged compares new results against
     * it to decide whether to notify Flutter.
     */
    private RecommendData.RecommendBook newUserData;

    private final Context mContext;

    public BookShelfPlugin(Context context) {
        mContext = context;
        bookShelfModel = new BookMarkSelector();
        popManager = new MainPopManager(context, bookShelfModel);
        accountRefresher = new AccountChangeRefresher();
        payInfoStore = new BookPayInfoStore();
        // Publishes this plugin's pop manager through a static weak reference so it is not kept
        // alive by that field; onRelease sets the field back to null.
        MainPopManager.instance = new WeakReference<>(popManager);
        popManager.setStateListener(new MainPopManager.ActionSheetListener() {

            @Override
            public void onVisibilityChanged(boolean show) {
                // Action sheet visibility changes reach Flutter as onEditFinish, with the show
                // flag sent as confirm.
                notifyEditFinish(show);
            }
        });
        EventBus.register(this);
        accountRefresher.init();
        // Read before the repository listener is attached, so the first onDataChanged compares
        // against the current data rather than against null.
        newUserData = findNewUserData();
        ShelfDataRepository.getInstance().setDataChangeListener(this);
        // Requested last, after this object is the repository listener, so change callbacks from
        // this refresh can reach onDataChanged.
        ShelfDataRepository.getInstance().onRefresh(1, false);
    }

    @Override
    protected void onRelease() {
        // 解注册账户变化的监听
        accountRefresher.unregister();
        EventBus.unregister(this);
        MainPopManager.instance = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Dispatches on the method name. Each branch answers result, either directly or later from
        // a callback, and unknown names get notImplemented.
        if ("getBookMarkList".equals(call.method)) {
            replyBookMarkList(result);
        } else if ("getBookPayInfo".equals(call.method)) {
            replyBookPayInfo(call, result);
        } else if ("getNewUserData".equals(call.method)) {
            replyNewUserData(result);
        } else if ("enterEditMode".equals(call.method)) {
            // 进入编辑状态
            switchDisplayMode(call, result);
        } else if ("exitEditMode".equals(call.method)) {
            // 让原生从选择模式退出
            popManager.hideAllActionSheets();
            result.success(true);
        } else if ("updateBookLimitInfo".equals(call.method)) {
            updateBookLimits(call, result);
        } else if ("onEditBookStatusChange".equals(call.method)) {
            updateSelectedBookMarks(call);
            result.success(true);
        } else if ("popUpPromotion".equals(call.method)) {
            showPromotion(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * The reply is deferred until the image load callback, which answers true or imageLoadFailed.
     * A missing popUpInfo map or an empty imageUrl answers paramError at once. schemeText may be
     * null and is passed on unchanged as the button link.
     */
    private void showPromotion(MethodCall call, final MethodChannel.Result result) {
        Map<String, String> popUpInfo = call.argument("popUpInfo");
        if (popUpInfo != null) {
            String imageUrl = popUpInfo.get("imageUrl");
            String buttonLink = popUpInfo.get("schemeText");
            if (!TextUtils.isEmpty(imageUrl)) {
                PromotionInfo promotionInfo = new PromotionInfo(imageUrl, buttonLink);
                PromotionDialog.loadAndShow(mContext, promotionInfo, new PromotionDialog.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            result.success(true);
                        } else {
                            result.error("imageLoadFailed", "", "");
                        }
                    }
                });
            } else {
                result.error("paramError", "", "");
            }
        } else {
            result.error("paramError", "", "");
        }
    }

    /**
     * 返回书籍的付费信息
     */
    private void replyBookPayInfo(MethodCall call, final MethodChannel.Result result) {
        // buildPayInfos queries the local book table, so it runs in a worker-thread task. A second
        // task on the UI thread then replies with the obj it receives.
        final Object values = call.argument("bookIds");
        TaskManager taskManager = new TaskManager("get-book-pay-info");
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object obj) {
                List<Map<String, Object>> infoList = new ArrayList<>();
                // A missing bookIds argument, or one that is not a list, still gets a reply, with
                // an empty payInfo list.
                if (values instanceof List) {
                    List<String> bookIds = (List<String>) values;
                    infoList.addAll(payInfoStore.buildPayInfos(bookIds));
                }
                Map<String, Object> arguments = new HashMap<>(1);
                arguments.put("payInfo", infoList);
                return arguments;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object obj) {
                result.success(obj);
                return true;
            }
        }).execute();

    }

    /**
     * 更新限免信息
     */
    private void updateBookLimits(MethodCall call, final MethodChannel.Result result) {
        // Builds a fresh map from Flutter's limitInfo and replaces the store's whole cache with
        // it, so books left out of this call lose their cached flags.
        Object infoValue = call.argument("limitInfo");
        if (infoValue instanceof Map) {
            Map<Object, Object> limitInfoMap = (Map<Object, Object>) infoValue;
            Iterator<Map.Entry<Object, Object>> iterator = limitInfoMap.entrySet().iterator();
            String userId = AccountHelper.getUserId();
            Map<String, BookLimitInfo> sourceMap = new HashMap<>();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof Map.Entry) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
                    Object rawBookId = entry.getKey();
                    Object map = entry.getValue();
                    if (rawBookId instanceof String) {
                        String bookId = (String) rawBookId;
                        BookLimitInfo entity = new BookLimitInfo();
                        // Only Boolean true counts as set; missing or non-boolean values become
                        // false. Each book that has an info map also has its free state written
                        // through BookInfoLoader for the current user.
                        if (map instanceof Map) {
                            Map<?, ?> info = ((Map<?, ?>) map);
                            Object limitValue = info.get("limitFree");
                            boolean limitFree = Boolean.TRUE.equals(limitValue);
                            Object payValue = info.get("isBuy");
                            boolean purchased = Boolean.TRUE.equals(payValue);
                            entity.limitFree = limitFree;
                            entity.purchased = purchased;
                            BookInfoLoader.updateFreeState(userId, bookId, limitFree);
                        }
                        // A string key whose value is not a map still gets an entry, with both
                        // flags false.
                        sourceMap.put(bookId, entity);
                    }
                }
            }
            // 设置到payInfoStore
            payInfoStore.setLimitInfos(sourceMap);
        }

        // Replies true even when limitInfo is missing or not a map; in that case the cache is left
        // as it was.
        result.success(true);
    }

    /**
     * 按卡片或网格模式进入编辑状态
     */
    private void switchDisplayMode(MethodCall call, MethodChannel.Result result) {
        // Only card and grid are accepted; any other or missing mode replies notImplemented and
        // shows no sheet.
        String mode = call.argument("mode");
        if (TextUtils.equals("card", mode)) {
            popManager.showCardModeActionSheet();
            result.success(true);
        } else if (TextUtils.equals("grid", mode)) {
            popManager.showEditActionSheet();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 返回书架书签列表
     */
    private void replyBookMarkList(MethodChannel.Result result) {
        // Null bookmarks are dropped by buildBookMarkMap, so the reply list can be shorter than
        // the repository's list.
        List<BookMarkInfo> bookMarks = ShelfDataRepository.getInstance().getBookmarks();

        Map<String, Object> arguments = new HashMap<>(4);
        List<Map<String, String>> mapList = new ArrayList<>(bookMarks.size());
        for (int i = 0; i < bookMarks.size(); i ++) {
            Map<String, String> map = buildBookMarkMap(bookMarks.get(i));
            if (null != map) {
                mapList.add(map);
            }
        }
        arguments.put("bookMarkList", mapList);
        result.success(arguments);
    }

    /**
     * Rebuilds the selection from Flutter's full selected list, so an empty or missing list clears
     * it.
     */
    private void updateSelectedBookMarks(MethodCall call) {
        List<Map<String, Object>> selectedBookMarks = call.argument("selectedBookMarkList");
        Set<String> selectedIds = new HashSet<>();
        int imageAlbumCount = 0;
        if (null != selectedBookMarks && selectedBookMarks.size() > 0) {
            for (int i = 0; i < selectedBookMarks.size(); i ++) {
                Map<String, Object> map = selectedBookMarks.get(i);
                // topClass is compared after string concatenation, so an Integer 801 and the
                // String "801" both count. A missing value becomes "null" and does not count.
                if (null != map && !TextUtils.isEmpty((String) map.get("bookId"))) {
                    selectedIds.add((String) map.get("bookId"));
                }

                // 统计topClass为801的选中书籍
                if (null != map && TextUtils.equals(map.get("topClass") + "", "801")) {
                    imageAlbumCount ++;
                }
            }
        }
        bookShelfModel.selectBookMarks(selectedIds);
        popManager.refreshShareItems();
        // Card mode opening stays enabled only while no selected entry has topClass 801.
        popManager.setCardModeOpenEnabled(imageAlbumCount == 0);
    }

    /**
     * Replies with an empty map when there is no new-user data or when converting extraData
     * throws, so Flutter always receives success.
     */
    private void replyNewUserData(MethodChannel.Result result) {
        Map<String, Object> arguments = new HashMap<>(1);
        try {
            if (null != newUserData
                    && null != newUserData.extraData) {
                arguments.put("newUserData", JsonMapUtils.toMap(newUserData.extraData));
            }
        } catch (Exception e) {
            // ignore
        }
        result.success(arguments);
    }

    /**
     * Every value is a string; read percent and channel are converted with String.valueOf.
     */
    private Map<String, String> buildBookMarkMap(BookMarkInfo bookMarkInfo) {
        if (null == bookMarkInfo) {
            return null;
        }
        Map<String, String> map = new HashMap<>(8);
        map.put("bookId", bookMarkInfo.getBookId());
        map.put("bookName", bookMarkInfo.getBookName());
        map.put("bookCoverUrl", bookMarkInfo.getBookCoverUrl());
        map.put("authorName", bookMarkInfo.getAuthorName());
        map.put("lastChapterName", bookMarkInfo.getLastChapterName());
        map.put("percent", String.valueOf(bookMarkInfo.getReadPercent()));
        map.put("topClass", String.valueOf(bookMarkInfo.getBookChannel()));
        return map;
    }

    /**
     * 接收书籍操作刷新状态
     *
     * @param info 刷新信息
     */
    @Subscribe
    public void onEventMainThread(BookShelfEvent info) {
        handleBookShelfEvent(info);
    }

    /**
     * Event codes not handled here send nothing. Event 6 sends resetPos false; the other handled
     * codes send true. Event 0 notifies only when a list refresh was requested and at least one
     * bookmark was affected, and event 5 only when info is present.
     */
    private void handleBookShelfEvent(BookShelfEvent info) {
        if (null == info) {
            return;
        }
        FileLogger.d("com.bravadex.tmreader/bookshelf", "onEventMainThread: BookShelfEvent = " + info);

        Map<String, Object> args = new HashMap<>(1);

        if (info.event == 0) {
            if (info.refreshBookMarkList && (info.affectMarkNum > 0)) {
                args.put("resetPos", true);
                notifyMethod("onBookMarksChange", args);
            }
        } else if (info.event == 4) {
            args.put("resetPos", true);
            notifyMethod("onBookMarksChange", args);
        } else if (info.event == 5) {
            if (info.info != null) {
                args.put("resetPos", true);
                notifyMethod("onBookMarksChange", args);
            }
        } else if (info.event == 6) {
            args.put("resetPos", false);
            notifyMethod("onBookMarksChange", args);
        } else if (info.event == 7) {
            args.put("resetPos", true);
            notifyMethod("onBookMarksChange", args);
        }
    }

    /**
     * 编辑书架结束
     */
    private void notifyEditFinish(boolean confirm) {
        FileLogger.d("com.bravadex.tmreader/bookshelf", "notifyEditFinish: confirm = " + confirm);
        Map<String, Object> map = new HashMap<>(1);
        map.put("confirm", confirm);
        notifyMethod("onEditFinish", map);
    }

    /**
     * Re-reads the recommend data on each change. If the old and new values are both null, nothing
     * is sent; if the old value A is not equal to the new value B, a notification goes out. The
     * cache is replaced before notifying, and the empty payload means Flutter must call
     * getNewUserData to fetch the data.
     */
    @Override
    public void onDataChanged(int groupId) {
        RecommendData.RecommendBook newUserData = findNewUserData();
        boolean shouldNotify;
        if (null != newUserData) {
            shouldNotify = !newUserData.equals(this.newUserData);
        } else {
            shouldNotify = null != this.newUserData;
        }
        this.newUserData = newUserData;
        if (shouldNotify) {
            notifyMethod("onNewUserDataChange", new HashMap<String, Object>(1));
        }
    }

    /**
     * Scans a copy of recommendList and keeps the last RecommendBook it meets, since the loop
     * never stops early. Returns null when the data is missing, empty or holds no such card.
     */
    private RecommendData.RecommendBook findNewUserData() {
        RecommendData.RecommendBook newUserData = null;
        RecommendData recommendData = ShelfDataRepository.getInstance().getRecommendData();
        if (recommendData != null
                && recommendData.recommendList.size() > 0) {
            List<RecommendData.RecommendCard> cards = new ArrayList<>(recommendData.recommendList);
            for (int i = 0; i < cards.size(); i ++) {
                RecommendData.RecommendCard card = cards.get(i);
                if (card instanceof RecommendData.RecommendBook) {
                    try {
                        newUserData = (RecommendData.RecommendBook) card;
                    } catch (Exception e) {
                        // ignore;
                    }
                }
            }
        }
        return newUserData;
    }
}
