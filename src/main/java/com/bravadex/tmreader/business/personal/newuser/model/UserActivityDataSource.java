/*
 * Fetches the current user's activity list from the server and keeps the parsed list for later
 * reads. loadActivities runs the request and the Gson parse in a worker task, then a UI-thread
 * task that calls onSuccess or onFailure, after which the caller reads the list through
 * getActivities. Every load replaces the cached list or sets it to null.
 */
package com.bravadex.tmreader.business.personal.newuser.model;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.google.gson.Gson;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;
import java.util.List;

public class UserActivityDataSource implements ActivityCallbacks {
    /**
     * Written on the worker thread by parseResponse and read on the UI thread; null before any
     * load and after a failed or empty response.
     */
    private List<ActivityItem> cachedActivities;

    public void loadActivities(final Callback callback) {
        new TaskManager("activity_list").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                StringResponseInfo response = requestActivities();
                // Parsed before returning, so getActivities already holds the new list when the
                // success callback fires.
                parseResponse(response);
                // Returned so the UI task can choose between onSuccess and onFailure; a null
                // response, as when offline, ends in onFailure.
                return response;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                boolean isSuccess = false;
                // Success follows only the server's response flag, so a successful response with
                // empty data still calls onSuccess while the list stays null.
                if (o instanceof StringResponseInfo) {
                    StringResponseInfo responseInfo = (StringResponseInfo) o;
                    isSuccess = responseInfo.isSuccess();
                    if (isSuccess) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                return null;
            }
        }).execute();
    }

    private StringResponseInfo requestActivities() {
        // When offline this returns null without making a request, and the UI task treats that as
        // a failure.
        if (!NetworkUtils.isNetworkConnected()) {
            return null;
        }

        // The timestamp and user id are signed with SignConstants.getSignKey(13), and the signed
        // map is sent to the activity list URL.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        params.put("userId", AccountHelper.getUserId());
        HashMap<String, String> signParams = RequestParams.buildRequestParams(params, SignConstants.getSignKey(13));
        StringResponseInfo response = StringLoader.loadStringWithParams(APIConstants.getActivityListUrl(), signParams);
        if (AppConfig.DEBUG) {
            if (response != null) {
                LogUtils.d("UserActivityRemoteDataSource", "requestUserActvityData--response=" + response.getRawData());
            }
        }

        return response;
    }

    private void parseResponse(StringResponseInfo response) {
        // Cleared first, so a failed or empty response never leaves the previous list in place.
        cachedActivities = null;
        if (response == null || !response.isSuccess() || TextUtils.isEmpty(response.getData())) {
            return;
        }

        // A JSON body without myActList leaves activities null, which callers treat like an empty
        // list.
        ActivityListResponse listResponse = new Gson().fromJson(response.getData(), ActivityListResponse.class);
        if (listResponse != null) {
            cachedActivities = listResponse.activities;
        }

    }

    public List<ActivityItem> getActivities() {
        return cachedActivities;
    }
}
