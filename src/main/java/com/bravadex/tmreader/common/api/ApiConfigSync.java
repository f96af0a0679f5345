/*
 * Timestamp-driven sync action, registered under the "api" action name, that hands each non-null
 * server response to ApiHelper as raw JSON text. Its last-update time is stored in preferences
 * under its own key, which resetUpdateTime sets to "0".
 */
package com.bravadex.tmreader.common.api;

import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.business.main.action.TimestampAction;

import org.json.JSONObject;

/**
 * APP线上配置服务
 */
public class ApiConfigSync extends TimestampAction {

    private static final String KEY_APP_API_UPDATE_TIME = "key_app_api_updatetime";

    @Override
    protected void onTimestampAction(String callbackData, JSONObject response) {
        if (response == null) {
            return;
        }
        // The whole response is stored as a string; parsing happens later in ApiHelper.
        ApiHelper.getInstance().saveServerData(response.toString());
    }

    /**
     * Package-private, so only classes in the api package can reset the stored time to "0".
     */
    static void resetUpdateTime() {
        PreferenceUtils.setString(KEY_APP_API_UPDATE_TIME, "0");
    }

    @Override
    protected String getUpdateTimeKey() {
        return KEY_APP_API_UPDATE_TIME;
    }

    @Override
    public String getAction() {
        return "api";
    }
}
