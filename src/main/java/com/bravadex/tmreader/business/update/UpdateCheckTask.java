/*
 * Turns the response of the timestamp-driven "update" action into an UpdateInfo and hands it to
 * UpdateManager, supplying its own update-time preference key.
 */
package com.bravadex.tmreader.business.update;

import com.bravadex.tmreader.business.main.action.TimestampAction;

import org.json.JSONObject;

public class UpdateCheckTask extends TimestampAction {

    @Override
    protected void onTimestampAction(String ua, JSONObject json) {
        // optString yields an empty string for an absent field, so such a response gives an
        // UpdateInfo that isValid rejects.
        String versionName = json.optString("appVer");
        String versionDesc = json.optString("desc");
        String url = json.optString("url");

        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.version = versionName;
        updateInfo.desc = versionDesc;
        updateInfo.url = url;

        UpdateManager.getInstance().setUpdateInfo(updateInfo);
    }

    @Override
    protected String getUpdateTimeKey() {
        return "key_app_update_updatetime";
    }

    @Override
    public String getAction() {
        return "update";
    }
}
