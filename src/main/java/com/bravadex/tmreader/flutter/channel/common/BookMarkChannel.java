/*
 * Connects Flutter to the native bookmark store. addBookMark turns Flutter maps into JSON, parses
 * each into a PayBookInfo for the current user and replies with the ids the store reports as
 * added. syncBookMark runs an online sync on a worker thread, getBookMarkList reports reading
 * progress and chapter for the requested ids, and getBookMarkIds lists the distinct ids of all
 * stored bookmarks. Adds reply from the store's callback, and sync replies on the main thread.
 * mContext is needed only by addBookMarks and is cleared on release.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkSyncManager;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.browser.js.JsParams;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书签相关逻辑
 */
public class BookMarkChannel extends BaseChannelHandler{

    private Context mContext;

    public BookMarkChannel(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if(TextUtils.equals("addBookMark",call.method)){
            // A list of maps, one per book; each map's keys become the JSON fields of that book.
            List<Map<String,Object>> list = call.argument("bookMarkList");
            addBookMarks(list,result);
        }else if(TextUtils.equals("syncBookMark",call.method)){
            syncBookMarks(result);
        }else if(TextUtils.equals("getBookMarkList",call.method)){
            // bookIds is JSON text, not a list; getBookProgress reads the ids from its bookids
            // array.
            String bookIds = call.argument("bookIds");
            getBookProgress(bookIds,result);
        } else if(TextUtils.equals("getBookMarkIds",call.method)){
            getBookMarkIds(result);
        }
    }

    /**
     * Sync runs on a worker thread. The reply is true once syncBookMarks returns, whatever the
     * sync did, and is sent on the main thread, as Flutter requires.
     */
    private void syncBookMarks(MethodChannel.Result result){
        new TaskManager("flutter bookmark sync").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                //书签在线同步
                BookMarkSyncManager.getInstance().syncBookMarks(true);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.success(true);
                    }
                });
                return null;
            }
        }).execute();
    }

    private void addBookMarks(List<Map<String,Object>> bookMarksMap,MethodChannel.Result result){
        // An absent or empty list is rejected with a failed error before any work is done.
        if(bookMarksMap == null || bookMarksMap.size() == 0){
            result.error("failed","params error",null);
            return;
        }
        try{
            JSONArray bookList = new JSONArray();
            //转化数据格式: Java-->Json
            for(int i = 0; i < bookMarksMap.size(); i++){
                Map<String,Object> bMap = bookMarksMap.get(i);
                // Null and empty maps are skipped, so the JSON array can be shorter than the input
                // list.
                if(bMap != null && bMap.size() > 0){
                    Set<Map.Entry<String,Object>> bSet = bMap.entrySet();
                    if(bSet.size() > 0){
                        JSONObject book = new JSONObject();
                        Iterator<Map.Entry<String,Object>> iterator = bSet.iterator();
                        // The object is added to the array before it is filled. The array holds a
                        // reference to it, so the puts below still show up in the array.
                        bookList.put(book);
                        while (iterator.hasNext()){
                            Map.Entry<String,Object> entry = iterator.next();
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            // Entries with an empty key or a null value are dropped. A value that
                            // JSONObject.put rejects is logged and skipped without failing the
                            // rest of the book.
                            if(!TextUtils.isEmpty(key) && value != null){
                                try {
                                    book.put(key, value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            ArrayList<PayBookInfo> payBooks = new ArrayList<>();
            // Each book is turned back into text because parseBookInfo takes JSON text; it is
            // parsed under the current user id.
            for(int i = 0; i < bookList.length(); i++){
                JSONObject book = bookList.getJSONObject(i);
                payBooks.add(BookInfoLoader.parseBookInfo(AccountHelper.getUserId(), book.toString(), false));
            }
            // Once release has cleared the context, no bookmarks are added.
            if(mContext != null){
                BookMarkUtils.addBookMarks(mContext, payBooks, new BookMarkUtils.AddBookMarksCallback() {
                    @Override
                    public void onAddResult(List<Pair<PayBookInfo, Integer>> result1) {
                        List<String> list = new ArrayList<>();
                        if(result1 != null && result1.size() > 0){
                            int size = result1.size();
                            for(int i = 0; i < size; i++){
                                Pair<PayBookInfo, Integer> pair = result1.get(i);
                                // Only pairs whose status is 1 count as added.
                                if(pair != null && pair.second == 1){
                                    PayBookInfo pb = pair.first;
                                    if(pb != null){
                                        String id = pb.getBookId();
                                        // Ids are de-duplicated with list.contains, so the reply
                                        // lists each added id once, in first-seen order. Example:
                                        // results [(A,1),(B,0),(A,1)] reply bookIds [A].
                                        if(!TextUtils.isEmpty(id) && !list.contains(id)){
                                            list.add(id);
                                        }
                                    }
                                }
                            }
                        }
                        Map<String,Object> resultMap = new HashMap<>();
                        resultMap.put("bookIds",list);
                        result.success(resultMap);
                    }
                });
            }
        }catch (Exception e){
            // Any failure in conversion or parsing replies with a failed error and an empty
            // message.
            result.error("failed","",null);
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON object keyed by book id, each entry holding progress and curChapter; a book
     * without a bookmark gets 0 and an empty chapter. The object is sent back to Flutter directly,
     * and the wrapped string built afterwards is the method's return value.
     */
    private String getBookProgress(String bookIdsParam,MethodChannel.Result result){
        JSONObject object = new JSONObject();
        JsParams bookIdsJp = new JsParams(bookIdsParam);
        JSONArray idsArray = bookIdsJp.getJSONArray("bookids");
        try {
            for (int i = 0; i < idsArray.length(); i++) {
                String id = idsArray.getString(i);
                JSONObject bookObj = new JSONObject();
                //通过bookId去获取进度相关标识
                int percent = 0;//书籍的阅读进度
                String chapterId = "";//书籍的当前章节
                BookMarkInfo info = BookMarkManager.getInstance().findBookMark(id);
                if (info != null) {
                    percent = info.getReadPercent();
                    chapterId = info.getChapterId();
                }
                bookObj.put("progress", percent);
                bookObj.put("curChapter", chapterId);
                // Example: ids ["7"] with a bookmark at 35 percent in chapter c2 give {"7":
                // {"progress": 35, "curChapter": "c2"}}. A repeated id just overwrites its own
                // entry.
                object.put(id, bookObj);
            }
        }catch (JSONException e){
            // A JSON error stops the loop, but Flutter still gets the entries built so far.
            e.printStackTrace();
        }
        result.success(object);
        JsResultBuilder callJsBuilder = new JsResultBuilder();
        callJsBuilder.put("data", object);
        return callJsBuilder.buildResult(true);
    }

    private void getBookMarkIds(MethodChannel.Result result){
        List<BookMarkInfo> infos = BookMarkManager.getInstance().getBookMarks();
        List<String> bookIds = new ArrayList<>();
        // A null or empty store list gives an empty bookIds list rather than an error.
        if(infos != null){
            if(infos.size() > 0){
                int size = infos.size();
                for(int i = 0; i < size; i++){
                    String id = infos.get(i).getBookId();
                    // Same de-duplication as for added bookmarks: several bookmarks of one book
                    // report its id only once.
                    if(!TextUtils.isEmpty(id) && !bookIds.contains(id)){
                        bookIds.add(id);
                    }
                }
            }
        }
        Map<String,Object> resultMap = new HashMap<>(1);
        resultMap.put("bookIds",bookIds);
        result.success(resultMap);
    }
}
