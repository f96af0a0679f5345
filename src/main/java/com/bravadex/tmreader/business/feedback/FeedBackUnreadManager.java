package com.bravadex.tmreader.business.feedback;

import android.text.TextUtils;

import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.ui.reddot.RedDotManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the feedback service for replies the user has not read and shows their number on the
 * "feedback" red dot. The date of the newest reply shown is kept, so the same replies are shown
 * once; FeedbackRedDot clears it when the user changes.
 */
public class FeedBackUnreadManager {

    public static String getUnreadDateKey() {
        return "key_feedback_unread_date";
    }

    /**
     * Blocks on the request, so it runs off the main thread. The answer's data is
     * {"count": unread replies, "date": date of the newest one}.
     */
    public void checkUnread() {
        String url = APIConstants.getFeedbackUnreadUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = UrlUtils.addParam(url, "sn", AccountHelper.getSessionId());
        StringResponseInfo info = StringLoader.loadString(url);
        if (info == null || !info.isSuccess() || TextUtils.isEmpty(info.getData())) {
            return;
        }
        try {
            JSONObject data = new JSONObject(info.getData());
            final int count = data.optInt("count");
            String date = data.optString("date");
            if (count > 0 && !TextUtils.equals(date, PreferenceUtils.getString(getUnreadDateKey(), ""))) {
                PreferenceUtils.setString(getUnreadDateKey(), date);
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedDotManager.getInstance().setCount("feedback", count);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
