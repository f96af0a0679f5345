/*
 * Sends one combined request for all registered handlers and routes each part of the reply back to
 * the handler that owns it. `execute()` first lets each handler, in insertion order, write its
 * entries into one shared JSON object. It sends that object as the "params" field with a
 * timestamp, signed, to the launch URL. It then reads the reply as a JSON object keyed by each
 * handler's action name. Without a network connection nothing is sent and no handler is called
 * back.
 */
package com.bravadex.tmreader.business.main.action;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集所有Action的参数请求服务端，并把返回的数据分发给对应的Action
 */
public class ActionExecutor {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Insertion order is the order used both for appending params and for dispatching the reply;
     * `addAction` rejects nulls and handlers already present by `equals`.
     */
    private ArrayList<ActionHandler> actions = new ArrayList<ActionHandler>();

    public ActionExecutor() {
        super();
    }

    public void execute(){
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        final String url = APIConstants.getTmallLaunchUrl();

        // Index 0 and index 1 of the install-time array become the query parameters "aft" and
        // "aut".
        final long[] installTimes = AppUtils.getInstallTimes();
        String newUrl = UrlUtils.addParam(url, "aft", String.valueOf(installTimes[0]));
        newUrl = UrlUtils.addParam(newUrl, "aut", String.valueOf(installTimes[1]));

        HashMap<String, String> buildParams = new HashMap<String,String>();
        JSONObject json = new JSONObject();

        String timestamp = String.valueOf(RequestFacade.getTimestamp());
        buildParams.put("timestamp", timestamp);
        // Fills `json` in place before it is serialised; a handler that throws `JSONException` is
        // skipped, but any entries it wrote before throwing stay in the request.
        fillParams(json);

        buildParams.put("params", json.toString());

        // Blocking call on the caller's thread; the timestamp and the params string are signed
        // with key index 0 through `RequestParams`.
        StringResponseInfo responseInfo = StringLoader.loadStringWithParams(newUrl,
                RequestParams.buildRequestParams(buildParams, SignConstants.getSignKey(0)));
        // A null or unsuccessful response means no handler receives `parseAction`; the failure is
        // only logged in debug builds.
        if (responseInfo != null && responseInfo.isSuccess()) {
            String data = responseInfo.getData();
            if (DEBUG) {
                LogUtils.debug("ActionExecutor", "ActionExecutor#execute(), data = " + data);
                LogUtils.debug("ActionExecutor", "ActionExecutor#execute(), raw data = " + responseInfo.getRawData());
            }
            parseData2(data);
        } else {
            if (DEBUG) {
                LogUtils.error("ActionExecutor", "ActionExecutor#execute() network error");
                LogUtils.error("ActionExecutor", "ActionExecutor#execute(), raw data = " + (responseInfo != null ? responseInfo.getRawData() : null));
            }
        }
    }

    public void addAction(ActionHandler action){
        if(action != null && !actions.contains(action)){
            actions.add(action);
        }
    }

    private void fillParams(JSONObject json){
        Context context = MelneTroApplication.getAppContext();
        for(ActionHandler action : actions) {
            try {
                action.appendParams(context,json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches by key. For a reply {"a":{...},"b":5}, a handler named "a" gets its object, while
     * "b" is skipped because `optJSONObject` returns null for a non-object. Handlers with no key
     * are skipped too. Only malformed top-level JSON reaches the catch, and then no handler is
     * called.
     */
    private void parseData2(String result){
        // An empty or null body ends here, so no handler runs.
        if(TextUtils.isEmpty(result)){
            return;
        }
        if(DEBUG){
            LogUtils.debug("ActionExecutor","ActionExecutor#parseData() begin ======== ");
        }
        try {
            JSONObject jobj = new JSONObject(result);
            for(ActionHandler action : actions) {
                String name = action.getAction();
                JSONObject js = jobj.optJSONObject(name);
                if(js != null){
                    if(DEBUG){
                        LogUtils.debug("ActionExecutor", "    parseAction,  action = " + name +
                                ",   jsonString = " + js);
                    }
                    action.parseAction(name,js);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(DEBUG){
            LogUtils.debug("ActionExecutor","ActionExecutor#parseData() end ========== ");
        }
    }

}
