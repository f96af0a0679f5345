/*
 * Runs a WeChat OAuth login. start checks that WeChat is available, records a timestamped state
 * token, sends a SendAuth request with userinfo scope and subscribes to WXBaseEntryActivity
 * responses. onEventMainThread accepts only login-type SendAuth responses. On success with a
 * matching state, it hands the authorization code to a lazily created executor, where
 * fetchAccessToken exchanges the code for an access token and openid, then requests the profile,
 * which populateAccount copies into the builder before validation and the callback. pendingState
 * is cleared after every SendAuth response, and release unsubscribes and detaches the API.
 */
package com.bravadex.tmreader.common.account.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.GenderUtil;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.wechat.WeChatUtils;
import com.bravadex.tmreader.reader.executor.SingleThreadExecutor;
import com.bravadex.tmreader.wxapi.WXBaseEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class WeixinLogin extends BaseLoginProvider {
    /**
     * The state sent with the current request; a login response whose state differs from it is
     * reported as an error.
     */
    private String pendingState;
    /**
     * Created when the provider is constructed, and detached in release.
     */
    private IWXAPI wxApi = WeChatUtils.createWxApi();
    private ExecutorService executor;

    /**
     * Created on first use, then reused for every later authorization code.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = SingleThreadExecutor.newSingleThreadExecutor();
        }
        return executor;
    }

    @Subscribe
    public void onEventMainThread(WXBaseEntryActivity.WXBaseResponse event) {
        BaseResp baseResp = event.getResp();
        // Non-SendAuth responses return here, before pendingState is cleared.
        if (!SendAuth.Resp.class.isInstance(baseResp)) {
            return;
        }

        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        // SendAuth responses of any other type skip the switch but still clear pendingState below.
        if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    final String authorizationCode = resp.code;
                    // A state mismatch and an empty code both produce the same empty-code error.
                    if (!TextUtils.equals(pendingState, resp.state)
                            || TextUtils.isEmpty(authorizationCode)) {
                        if (callback != null) {
                            callback.onError(-1, "weixin authorization_code is empty.");
                        }
                        break;
                    }

                    // The code exchange and profile fetch run on the executor rather than on the
                    // thread that delivers this event, so fetchAccessToken's callbacks are invoked
                    // on the executor's thread.
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            fetchAccessToken(authorizationCode);
                        }
                    });
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (DEBUG) {
                        Log.d("TRLogin", "onWeixinResp: auth user cancel");
                    }
                    if (callback != null) {
                        callback.onCancel();
                    }
                    break;

                // These listed codes share the default branch, which passes WeChat's errCode
                // straight through to onError.
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    if (DEBUG) {
                        Log.d("TRLogin", "onWeixinResp: auth errorCode = " + resp.errCode);
                    }
                    if (callback != null) {
                        callback.onError(resp.errCode, "weixin login fail.");
                    }
                    break;

            }
        }

        pendingState = null;
        return;

    }

    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    /**
     * 用授权码换取 access_token，再获取用户信息并回调结果
     */
    private void fetchAccessToken(String authorizationCode) {
        // The callback is read once; if none is set, neither network request is made.
        LoginCallback localCallback = this.callback;
        if (localCallback == null) {
            return;
        }

        // Exchanges the one-time authorization code for a token, using the app id and secret in
        // the URL.
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=%s&grant_type=authorization_code",
                authorizationCode);

        String token = "";
        long expiresIn = 0;
        String openid = "";
        // Any failure here, including a null response or malformed JSON, is caught and leaves
        // token and openid empty, which the check below turns into an error callback.
        try {
            StringResponseInfo resp = StringLoader.loadString(url);
            String respString = resp.getRawData();
            if (!TextUtils.isEmpty(respString)) {
                JSONObject json = new JSONObject(respString);

                token = json.optString("access_token");
                openid = json.optString("openid");
                // expires_in is 0 when absent and is passed to the account unchanged.
                expiresIn = json.optLong("expires_in");
                json.optString("refresh_token");
            }

            if (DEBUG) {
                Log.d("TRLogin", "getAccessToken: success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.d("TRLogin", "getAccessToken: exception = " + Log.getStackTraceString(e));
            }
        }

        if (TextUtils.isEmpty(token)
                || TextUtils.isEmpty(openid)) {
            if (DEBUG) {
                Log.d("TRLogin", "getUserInfo: error, access_token or openid is empty.");
            }
            localCallback.onError(-1, "weixin access_token or openid is empty.");
            return;
        }

        Account.AccountBuilder accountBuilder = new Account.AccountBuilder();
        // 3 为微信登录类型
        accountBuilder.setLoginType(3)
                .setAccessToken(token)
                .setExpiresIn(expiresIn);

        try {
            url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                    token, openid);
            StringResponseInfo resp = StringLoader.loadString(url);
            String respString = resp.getRawData();
            JSONObject json = new JSONObject(respString);
            // A response containing errcode is treated as a failure, and its value (0 if it is not
            // a number) is passed to onError.
            if (json.has("errcode")) {
                if (DEBUG) {
                    Log.d("TRLogin", "getUserInfo: error, response = " + respString);
                }
                localCallback.onError(json.optInt("errcode"), "get weixin user info error.");
                return;
            }

            if (DEBUG) {
                Log.d("TRLogin", "getUserInfo: success, response = " + respString);
            }

            // Profile fields are added on top of the login type, token and expiry already set; the
            // validity check then decides between success and error.
            populateAccount(accountBuilder, json);
            Account account = accountBuilder.build();
            boolean isValid = isAccountValid(account);
            if (isValid) {
                localCallback.onSuccess(account);
            } else {
                localCallback.onError(-1, "invalid weixin account.");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            localCallback.onError(-1, e.getMessage());
            if (DEBUG) {
                Log.d("TRLogin", "getUserInfo: exception = " + Log.getStackTraceString(e));
            }
        }
    }

    private void populateAccount(Account.AccountBuilder builder, JSONObject json) {
        // Null inputs leave the builder as it is.
        if (builder == null || json == null) {
            return;
        }

        try {
            // A missing sex field defaults to 3, which, like 0 or any value other than 1 or 2,
            // gives an empty gender label; 1 maps to male and 2 to female.
            int sex = json.optInt("sex", 3);
            // The open id stored is unionid from the profile, not the openid from the token
            // exchange; when unionid is absent, optString yields an empty string.
            builder.setOpenId(json.optString("unionid"));
            String name = json.optString("nickname");
            builder.setUsername(name);
            builder.setDisplayName(name);
            String genderName;
            if (sex == 1) {
                genderName = "男";
            } else if (sex == 2) {
                genderName = "女";
            } else {
                genderName = "";
            }
            builder.setGender(genderName);
            builder.setGenderId(GenderUtil.GenderConverter.parseGender(genderName));
            String imageUrl = json.optString("headimgurl");
            // The same head image URL fills both portrait fields.
            builder.setPortraitUri(imageUrl);
            builder.setPortraitUri2(imageUrl);
            builder.setProvince(json.optString("province"));
            builder.setCity(json.optString("city"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(Context context, LoginCallback callback) {
        // Availability is checked before super.start, so when WeChat is unavailable the error is
        // reported without super.start ever being reached.
        if (!WeChatUtils.isWeChatAvailable(MelneTroApplication.getAppContext())) {
            if (callback != null) {
                callback.onError(-1, "weixin login not supported.");
            }
            return;
        }

        super.start(context, callback);

        SendAuth.Req loginRequest = new SendAuth.Req();
        loginRequest.scope = "snsapi_userinfo";
        // The state is a fixed prefix plus the current time in milliseconds, and it must equal the
        // state echoed back in the response.
        loginRequest.state = "melnetro_wxlogin_" + System.currentTimeMillis();
        pendingState = loginRequest.state;
        wxApi.sendReq(loginRequest);
        // Subscribes after sending, so responses reach onEventMainThread through this observer
        // registration.
        WXBaseEntryActivity.addWeakObserver(this);
    }

    @Override
    public void release() {
        super.release();

        // Unsubscribes so later WeChat responses no longer reach this provider, then detaches the
        // API created at construction.
        WXBaseEntryActivity.removeWeakObserver(this);
        if (wxApi != null) {
            wxApi.detach();
        }
    }
}
