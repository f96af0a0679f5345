/*
 * Runs a login through the Tencent SDK and turns the answer into an Account. start launches
 * LoginAssistActivity, whose onAttached runs doLogin with the live Activity. On completion,
 * saveAuthInfo writes openid and token into the shared accountBuilder, then fetchUserInfo asks for
 * the profile and parseUserInfo adds it to the same builder. isAccountValid needs the openId saved
 * earlier, so the auth step must precede the profile step. When a callback is set, each outcome
 * reaches it through onSuccess, onError or onCancel.
 */
package com.bravadex.tmreader.common.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.reflect.ReflectHelper;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.bravadex.tmreader.common.account.GenderUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.AuthAgent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ平台的登录和数据获取
 */
class QqLoginProvider extends BaseLoginProvider {

    /**
     * Created lazily by getTencent and kept for release.
     */
    private Tencent mTencent;

    /**
     * Shared by the auth and profile steps, and by later logins on the same instance; created with
     * login type 4.
     */
    private Account.AccountBuilder accountBuilder;


    /**
     * 开始登录
     */
    @Override
    public void start(Context context, LoginCallback callback) {
        // A null SDK instance ends the login with code -1 before the callback is stored or the
        // helper activity is opened.
        if (getTencent(context) == null) {
            if (callback != null) {
                callback.onError(-1, "qq sdk error.");
            }
            return;
        }

        // super.start stores the callback that doLogin and fetchUserInfo use later.
        super.start(context, callback);
        LoginAssistActivity.start(context, new LoginAssistActivity.Callback() {
            @Override
            public void onAttached(Activity activity) {
                // The helper Activity is held weakly so finishActivity can close it once the SDK
                // answers.
                activityRef = new WeakReference<>(activity);
                doLogin(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Hands the helper's activity result to the SDK so it can complete the login
                // started in doLogin; no separate listener is passed here.
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
            }
        });
    }

    void doLogin(final Activity activity) {
        Tencent tencent = getTencent(activity);
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Each of the three outcomes first closes the helper activity, which has no
                // further use once the SDK has answered.
                finishActivity();
                if (DEBUG) {
                    // 返回数据含access_token，不写入日志
                    LogUtils.debug("TRLogin", "Login onComplete()");
                }
                // The profile fetch starts only when the auth response parses as JSON; otherwise
                // the login fails with code -1.
                if (saveAuthInfo(activity, response.toString())) {
                    fetchUserInfo(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onError(-1, "invalid qq auth info.");
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                finishActivity();

                if (DEBUG) {
                    LogUtils.debug("TRLogin", "Login onError() error code = " + e.errorCode + ",  error message = "
                            + e.errorMessage + ",  error detail = " + e.errorDetail);
                }
                if (callback != null) {
                    callback.onError(e.errorCode, e.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                finishActivity();

                if (DEBUG) {
                    Log.d("TRLogin", "Login onCancel()");
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * 获取QQ平台的用户信息，需要先获取认证信息
     */
    private void fetchUserInfo(Context context, final LoginCallback callback) {
        Tencent tencent = getTencent(context);
        // The profile call relies on the SDK session set in saveAuthInfo; without a valid session
        // the callback gets code -1 and no request is made.
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo info = new UserInfo(context, tencent.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (DEBUG) {
                        LogUtils.debug("TRLogin", "fetchUserInfo  onComplete() data = " + response.toString());
                    }
                    Account account = parseUserInfo(response.toString());
                    if (callback != null) {
                        // The merged account must carry the openId from the auth step; a profile
                        // without it fails with code -1.
                        if (isAccountValid(account)) {
                            callback.onSuccess(account);
                        } else {
                            callback.onError(-1, "invalid qq account.");
                        }
                    }
                }

                @Override
                public void onError(UiError e) {
                    if (DEBUG) {
                        LogUtils.debug("TRLogin", "fetchUserInfo  onError() error code = " + e.errorCode + ",  error message = "
                                + e.errorMessage + ",  error detail = " + e.errorDetail);
                    }
                    if (callback != null) {
                        callback.onError(e.errorCode, e.errorMessage);
                    }
                }

                @Override
                public void onCancel() {
                    if (DEBUG) {
                        Log.d("TRLogin", "fetchUserInfo onCancel()");
                    }
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(-1, "qq session invalid.");
            }
        }
    }

    private Account parseUserInfo(String json) {
        Account.AccountBuilder builder = getAccountBuilder();
        // An empty response returns the builder as it stands, which still holds any auth fields
        // from saveAuthInfo.
        if (TextUtils.isEmpty(json)) {
            return builder.build();
        }
        try {
            JSONObject rawRoot = new JSONObject(json);
            String displayName = rawRoot.optString("nickname"); // 昵称
            String logoUrl50 = rawRoot.optString("figureurl_qq_1");
            String logoUrl100 = rawRoot.optString("figureurl_qq_2");
            String gender = rawRoot.optString("gender");
            String province = rawRoot.optString("province");
            String city = rawRoot.optString("city");

            builder.setDisplayName(displayName);
            // The nickname fills both the display name and the username.
            builder.setUsername(displayName);
            builder.setGender(gender);
            builder.setGenderId(GenderUtil.GenderConverter.parseGender(gender));
            // figureurl_qq_2 is preferred, with figureurl_qq_1 as the fallback. For example, with
            // _2 empty and _1 set, both portrait fields get _1.
            builder.setPortraitUri(TextUtils.isEmpty(logoUrl100) ? logoUrl50 : logoUrl100);
            builder.setPortraitUri2(logoUrl50);
            builder.setProvince(province);
            builder.setCity(city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    /**
     * 保存登录获取的授权信息，openid和access_token等
     */
    private boolean saveAuthInfo(Context context, String authInfo) {
        if (TextUtils.isEmpty(authInfo)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(authInfo);
            String openId = obj.optString("openid");
            String accessToken = obj.optString("access_token");
            // expires_in defaults to 7776000 when absent; the SDK receives it as a string, the
            // builder as a long.
            long expiresIn = obj.optLong("expires_in", 7776000L);
            Tencent tencent = getTencent(context);
            // The openid and token go to the SDK, so the session checked in fetchUserInfo is set.
            // They also go to the builder, so the final account carries them.
            if (tencent != null) {
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, String.valueOf(expiresIn));
            }
            Account.AccountBuilder builder = getAccountBuilder();
            builder.setAccessToken(accessToken);
            builder.setExpiresIn(expiresIn);
            builder.setOpenId(openId);
            // A missing openid or access_token still returns true, since optString yields empty
            // strings; only malformed JSON returns false.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Tencent getTencent(Context context) {
        if (mTencent == null) {
            // Building the instance from the application context keeps it from holding the
            // caller's Activity.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        }
        return mTencent;
    }

    private Account.AccountBuilder getAccountBuilder() {
        if (accountBuilder == null) {
            accountBuilder = new Account.AccountBuilder();
            // Login type 4 matches the case in LoginProviderFactory.createProvider that creates
            // this provider.
            accountBuilder.setLoginType(4);
        }
        return accountBuilder;
    }

    @Override
    public void release() {
        super.release();
        if (mTencent == null) {
            return;
        }

        // Reflection walks two inner SDK fields to reach the AuthAgent and call releaseResource;
        // any Throwable is ignored, so release does not throw.
        try {
            // 通过反射释放AuthAgent持有的资源
            AuthAgent authAgent = (AuthAgent) ReflectHelper.wrap(
                    (com.tencent.connect.auth.c) ReflectHelper.wrap(mTencent).getField("a")).getField("a");
            authAgent.releaseResource();
        } catch (Throwable e) {

        }
    }
}
