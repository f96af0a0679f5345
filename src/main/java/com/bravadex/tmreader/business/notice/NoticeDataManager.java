/*
 * Keeps the current notice list as a process-wide singleton. Construction reloads the last server
 * response from an app file. Each update parses the "normal" array and then the "dialog" array
 * into a pending list, and getNotices copies that list into the returned one only when no parse is
 * running. Writing the raw text with saveToCache and parsing it with updateFromJson are separate
 * calls.
 */
package com.bravadex.tmreader.business.notice;

import android.text.TextUtils;

import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.app.MelneTroApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDataManager {
    private static NoticeDataManager instance;

    public static synchronized NoticeDataManager getInstance() {
        if(instance == null){
            instance = new NoticeDataManager();
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a new manager, which reads the cache file again.
     */
    public static void release(){
        instance = null;
    }

    private NoticeDataManager() {
        loadFromCache();
    }

    void saveToCache(String data) {
        data = ParseUtils.firstNotEmpty(data, "");
        FileIoUtils.writeAppFile(MelneTroApplication.getAppContext(), "melnetro_notice_data.json", data);
    }

    void loadFromCache() {
        // A missing or empty file leaves the list empty, and JSON errors are printed and ignored.
        String jsonData = FileIoUtils.readAppFile(MelneTroApplication.getAppContext(), "melnetro_notice_data.json");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject json = new JSONObject(jsonData);
                updateFromJson(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call returns this same list object, which is cleared and refilled in place, so callers
     * holding it see later swaps.
     */
    private List<NoticeData> noticeList = new ArrayList<>();

    /**
     * A finished parse is moved into the returned list when the list is read, and new notices
     * replace the existing ones. While updateFromJson runs, the pending list is left
     * untouched.
     */
    public List<NoticeData> getNotices() {
        if (!updating && null != pendingList) {
            noticeList.clear();
            noticeList.addAll(pendingList);
            // Clearing the reference makes each parse get copied only once. An update that parsed
            // nothing still leaves an empty pending list, and copying it empties the notices.
            pendingList  = null;
        }
        return noticeList;
    }

    private List<NoticeData> pendingList = null;
    private volatile boolean updating = false;

    /**
     * 根据json数据解析并更新NoticeData
     */
    public void updateFromJson(JSONObject data) {
        if (null == data) {
            return;
        }

        JSONArray normalArray = data.optJSONArray("normal"),
                dialogArray = data.optJSONArray("dialog");
        // The flag is raised before the pending list is cleared, so getNotices does not copy a
        // half-built list.
        updating = true;

        // Clearing first makes each update replace an earlier parse that was never read, rather
        // than append to it.
        getPendingList().clear();
        parseNoticeArray(normalArray);
        parseNoticeArray(dialogArray);

        updating = false;
    }

    private void parseNoticeArray(JSONArray array) {
        if (null != array) {
            int size = array.length();
            JSONObject obj;
            NoticeData notice;
            for (int i = 0; i < size; i++) {
                // Array entries that are not objects come back null here and are skipped.
                obj = array.optJSONObject(i);
                notice = parseNotice(obj);
                if (notice != null) {
                    getPendingList().add(notice);
                }
            }
        }
    }

    private List<NoticeData> getPendingList() {
        if (pendingList == null) {
            pendingList = new ArrayList<>();
        }
        return pendingList;
    }

    private NoticeData parseNotice(JSONObject obj) {
        if(obj == null) {
            return null;
        }
        // optString returns an empty string for a missing key, so absent fields are empty rather
        // than null. The type and the pop count get -1 and 0 as parse fallbacks.
        String id = obj.optString("id");
        String sType = obj.optString("type");
        String title = obj.optString("title");
        String content = obj.optString("content");
        String btnTitle = obj.optString("btnTitle");
        String sPopnum = obj.optString("popNum");
        String imgUrl = obj.optString("imgUrl");
        String sStartTime = obj.optString("startTime");
        String sEndTime = obj.optString("endTime");
        String position = obj.optString("position");
        String jumpUrl = obj.optString("jumpUrl");

        NoticeData data = new NoticeData();
        data.id = id;
        data.type = parseInt(sType, -1);
        data.title = title;
        data.content = content;
        data.buttonTitle = btnTitle;
        data.popupLimit = parseInt(sPopnum, 0);
        data.imageUrl = imgUrl;
        data.startTime = sStartTime;
        data.endTime = sEndTime;
        data.jumpUrl = jumpUrl;
        data.position = NoticeData.parsePosition(position);
        return data;
    }

    private int parseInt(String val, int defaultValue) {
        return ParseUtils.getInt(val, defaultValue);
    }
}
