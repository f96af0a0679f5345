/*
 * Handles the "notice" timestamp action. It writes the received JSON to the notice cache file
 * first, then parses it into the current notice list. A null payload caches an empty string and
 * leaves the list unchanged.
 */
package com.bravadex.tmreader.business.notice;

import com.bravadex.tmreader.business.main.action.TimestampAction;

import org.json.JSONObject;

public class NoticeSyncTask extends TimestampAction {

    @Override
    protected void onTimestampAction(String action, JSONObject data) {
        NoticeDataManager.getInstance().saveToCache(data != null ? data.toString() : "");
        NoticeDataManager.getInstance().updateFromJson(data);
    }

    @Override
    protected String getUpdateTimeKey() {
        return "key_app_notice_updatetime";
    }

    @Override
    public String getAction() {
        return "notice";
    }
}
