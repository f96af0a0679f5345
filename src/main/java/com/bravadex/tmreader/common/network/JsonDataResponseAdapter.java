/*
 * Parses each JSON reply into an ApiResponse, decrypting it when the session's isEncrypt flag is
 * true. It then acts on special status codes by showing the account-invalid tip or a toast, and
 * records whether it did so in the handled flag. For POST requests, BusinessErrorChecker turns
 * that flag into an exception. In debug builds, the request parameters and the response are logged
 * first.
 */
package com.bravadex.tmreader.common.network;

import android.text.TextUtils;

import com.bravadex.android.network.RequestBodyFactory;
import com.bravadex.android.network.Response;
import com.bravadex.android.network.response.JsonResponse;
import com.bravadex.android.network.response.MapResponse;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.ui.AccountInvalidTipActivity;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.melnetro.android.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JsonDataResponseAdapter extends JsonResponse {

    public static final boolean DEBUG = AppConfig.DEBUG;
    // 不触发账号失效提示的接口地址
    private static Map<String, Object> ignoredUrls;

    static {
        ignoredUrls = new HashMap<>();
        ignoredUrls.put(APIConstants.getLogoutUrl(), null);
    }

    @Override
    protected Object parseJson(Response response, String jsonString) throws IOException {
        return parseResponse(response, jsonString);
    }

    protected ApiResponse parseResponse(Response response, String jsonString) throws IOException {
        // An empty body is rejected before the JSON parse, and it fails the request as an
        // IOException.
        if (TextUtils.isEmpty(jsonString)) {
            throw new IOException("jsonString isEmpty");
        }

        //获取加密解密标识
        Object o = response.getRequest().getSession().get("isEncrypt");
        // GET requests from RequestFactory have no CommonParamAdapter, so the flag is absent and
        // their replies are never decrypted.
        boolean encrypted = o instanceof Boolean ? (boolean) o : false;

        ApiResponse apiResponse = new ApiResponse(jsonString, encrypted);
        // Logging runs before the code is handled; getDataString caches the data string as a side
        // effect.
        logResponse(response, apiResponse);
        handleResponseCode(response.getRequest().getUrl(), apiResponse);
        return apiResponse;
    }

    /**
     * Picks one of three outcomes. A session-error code while logged in, on a URL that is not
     * ignored, shows the tip. Otherwise the alert code with a message shows a toast. Anything
     * else, including the alert code with an empty message, leaves handled false.
     */
    private void handleResponseCode(String apiUrl, ApiResponse response) {
        String status = response.getCode();
        boolean handled = true;

        // A session-error code while logged out falls through to the alert check, which it fails,
        // so handled ends false.
        if (isTsidError(status) && isLoggedIn() && !isIgnoredKey(apiUrl)) {
            if (DEBUG) {
                LogUtils.error("HttpNetwork", "handleSpecialCode   onComplete  begin  ===== ");
                LogUtils.error("HttpNetwork", "    tsid is invalid");
                LogUtils.error("HttpNetwork", "    error code = " + response.getCode());
                LogUtils.error("HttpNetwork", "    api url = " + apiUrl);
                LogUtils.error("HttpNetwork", "handleSpecialCode   onComplete  end  ======= ");
            }
            AccountInvalidTipActivity.showTip();
        } else if (isAlertCode(status)) {
            String tip = response.getMessage();
            if (!TextUtils.isEmpty(tip)) {
                ToastHelper.showText(tip);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        // Always set, so a reused ApiResponse cannot keep a stale true.
        response.setHandled(handled);
    }

    private boolean isLoggedIn() {
        return AccountManagerHolder.getAccountManager().isLoggedIn();
    }

    private boolean isTsidError(String code) {
        // Either of these two codes counts as a session error.
        return TextUtils.equals("103001", code)
                || TextUtils.equals("103002", code);
    }

    private boolean isAlertCode(String status) {
        return TextUtils.equals("999", status);
    }

    private boolean isIgnoredKey(String url) {
        return ignoredUrls.containsKey(url);
    }

    private void logResponse(Response response, ApiResponse apiResponse) {
        if (DEBUG) {
            LogUtils.debug("HttpNetwork", "TBJsonDataResponseAdapter.onSucceed(), begin ================ ");

            LogUtils.info("HttpNetwork", "    request parmas begin --------");
            LogUtils.info("HttpNetwork", "        url = " + response.getRequest().getUrl());
            Map<String, String> params = new HashMap<>();
            RequestBodyFactory bodyFactory = response.getRequest().getBodyProvider();
            // Only map bodies expose their parameters; for any other body provider, the empty map
            // is logged.
            if (bodyFactory instanceof MapResponse) {
                params = ((MapResponse) bodyFactory).getData();
            }

            // Copies the map so that removing "data" for the log leaves the real request body
            // untouched.
            params = new HashMap<>(params);
            params.remove("data");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                LogUtils.info("HttpNetwork", "        " + entry.getKey() + " : " + entry.getValue());
            }
            LogUtils.info("HttpNetwork", "    request parmas end ---------- ");

            String rawData = apiResponse.getRawData();
            String dataString = apiResponse.getDataString();
            LogUtils.info("HttpNetwork", "    response data begin --------");
            LogUtils.info("HttpNetwork", "        http status = " + response.getCode());
            LogUtils.info("HttpNetwork", "        status = " + apiResponse.getCode());
            LogUtils.info("HttpNetwork", "        message = " + apiResponse.getMessage());
            LogUtils.info("HttpNetwork", "        raw data = " + rawData);
            LogUtils.info("HttpNetwork", "        data = " + dataString);
            LogUtils.info("HttpNetwork", "    response data end ----------");
            LogUtils.debug("HttpNetwork", "TBJsonDataResponseAdapter.onSucceed(), end ================== ");
        }
    }
}
