/*
 * Serves Flutter's network needs. requestNet builds a URL, runs the HTTP call on a worker thread
 * and replies on the main thread with status, msg and data. showToast shows a message, and
 * isNetConnected reports whether the device is connected. requestNet checks path and resolves the
 * module domain on the calling thread, then hands off to performRequest, which chooses GET or
 * POST, signing and common parameters. Argument errors are reported with code 3, and a null
 * response from the loader becomes an error with an empty code and message.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class NetworkChannel extends BaseChannelHandler {

    private Context mContext;

    public NetworkChannel(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("requestNet".equals(call.method)) {
            requestNet(call, result);
        } else if ("showToast".equals(call.method)) {
            showToast(call, result);
        } else if ("isNetConnected".equals(call.method)) {
            replyNetConnected(result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    /**
     * 回复是否联网
     */
    private void replyNetConnected(MethodChannel.Result result) {
        result.success(NetworkUtils.isNetworkConnected());
    }

    /**
     * 发送请求
     */
    private void requestNet(final MethodCall call, final MethodChannel.Result result) {
        String url = null;
        if (call.hasArgument("path")) {
            url = (String) call.argument("path");
        }
        // A missing or empty path is rejected before any thread is started.
        if (TextUtils.isEmpty(url)) {
            result.error("3", "param error: url empty", null);
            return;
        }
        APIConstants.FlutterModuleDomain module = APIConstants.FlutterModuleDomain.NONE;
        if (call.hasArgument("module")) {
            // module is an integer code mapped to a domain. For any value but NONE, ApiHelper
            // joins path to that domain's base URL; otherwise path is used as it was given.
            module = APIConstants.FlutterModuleDomain.get((Integer) call.argument("module"));
        }
        if (module != APIConstants.FlutterModuleDomain.NONE) {
            url = ApiHelper.getInstance().getUrl(module.getName(), url);
        }
        // Copied into a final local because the anonymous Task below can only capture effectively
        // final variables.
        final String newUrl = url;
        // The request runs on a worker thread; result is completed on the main thread, as
        // Flutter requires.
        new TaskManager("flutter-net-channel").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager processer, Object arg) {
                performRequest(call, result, newUrl);
                return null;
            }
        }).execute();
    }

    /**
     * 发起请求
     */
    private void performRequest(MethodCall call, final MethodChannel.Result result, String url) {
        boolean isGet = false;
        if (call.hasArgument("method")) {
            // An absent method argument leaves isGet false, so the request is a POST. When it is
            // present, only 1 means POST, and any other value means a GET with the params put into
            // the URL.
            isGet = (int) call.argument("method") != 1;//1以外的值把参数拼接到url上
        }
        Map<String, String> params = null;
        if (call.hasArgument("params")) {
            params = call.argument("params");
        }
        // Defaults to true; only a Boolean argument can turn it off.
        boolean addCommonParams = true;
        if (call.hasArgument("addCommonParams")) {
            Object obj = call.argument("addCommonParams");
            if (obj instanceof Boolean) {
                addCommonParams = (boolean) obj;
            }
        }
        StringResponseInfo response = null;
        if (isGet) {
            String newUrl = UrlUtils.addParams(url, params);
            if (addCommonParams) {
                // For a GET with common params, getSign rewrites the whole URL after the params
                // are appended, using the current encryption setting.
                newUrl = RequestFacade.getSign(newUrl, RequestParams.isEncryptEnabled());
            }
            response = StringLoader.loadString(newUrl);
        } else {
            // POST params are signed only when a sign argument is present. A known FlutterSignKey
            // name is replaced by its key from SignConstants, while an unknown name is passed on
            // unchanged as the key itself.
            if (call.hasArgument("sign")) {
                String signKey = (String) call.argument("sign");
                APIConstants.FlutterSignKey flutterSignKey = APIConstants.FlutterSignKey.get(signKey);
                if (flutterSignKey != APIConstants.FlutterSignKey.NONE) {
                    signKey = SignConstants.getSignKey(flutterSignKey.getSignIndex());
                }
                if (params != null) {
                    // buildRequestParams takes a HashMap, so params is cast here; without a sign
                    // argument the params go out unchanged.
                    params = RequestParams.buildRequestParams((HashMap<String, String>) params, signKey);
                }
            }
            response = StringLoader.loadStringWithParams(url, params);
        }
        if (response == null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    result.error("", "", null);
                }
            });
        } else {
            final Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", response.getCode());
            resultMap.put("msg", response.getMessage());
            resultMap.put("data", response.getData());
            // When the parsed data is empty but raw data exists, the raw body replaces data, so
            // Flutter still gets the response text.
            if (TextUtils.isEmpty(response.getData()) && !TextUtils.isEmpty(response.getRawData())) {
                resultMap.put("data", response.getRawData());
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    result.success(resultMap);
                }
            });
        }
    }

    /**
     * 展示Toast
     */
    private void showToast(MethodCall call, MethodChannel.Result result) {
        String msg = null;
        if (call.hasArgument("text")) {
            msg = (String) call.argument("text");
        }
        if (TextUtils.isEmpty(msg)) {
            result.error("3", "param error: toast string empty", null);
            return;
        }
        if (call.hasArgument("isNight")) {
            Boolean isNight = (Boolean) call.argument("isNight");
            ToastHelper.showToastOnUi(msg, isNight);
        } else {
            ToastHelper.showText(msg);
        }
        // Replies true right after asking for the toast, without waiting for it to appear.
        result.success(true);
    }
}
