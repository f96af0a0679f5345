/*
 * Runs a Weibo OAuth login through a helper activity. start opens LoginAssistActivity: its
 * onAttached hook keeps a weak reference to the activity and begins SSO authorization, and its
 * onActivityResult forwards results to the SsoHandler so the SDK can deliver them to the listener.
 * On completion the listener closes the helper activity; if the token is valid, a two-step
 * TaskManager chain fetches the user profile on a worker thread, builds an Account, and passes a
 * success flag with an account or error message to a UI-thread step that calls the callback.
 * Errors, cancellation and invalid sessions go straight to the callback.
 */
package com.bravadex.tmreader.common.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.GenderUtil;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin extends BaseLoginProvider {
    /**
     * Created in startWeiboAuth once the helper activity attaches; until then it is null, and
     * results forwarded earlier are dropped by the null check.
     */
    private SsoHandler mSsoHandler;

    @Override
    public void start(Context context, LoginCallback callback) {
        super.start(context, callback);

        LoginAssistActivity.start(context, new LoginAssistActivity.Callback() {
            @Override
            public void onAttached(Activity activity) {
                // Held weakly so the provider does not keep the helper activity alive once it
                // finishes.
                activityRef = new WeakReference<>(activity);
                startWeiboAuth(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        });
    }

    void startWeiboAuth(final Activity activity) {
        // The app key string given here is also sent as the source parameter of the profile
        // request below.
        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://app.example", null);
        mSsoHandler = new SsoHandler(activity, authInfo);

        WeiboAuthListener mAuthListener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // The helper activity is closed first on all three outcomes, before any network
                // work or callback.
                finishActivity();

                final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                // A null token or an invalid session skips the profile fetch and reports "invalid
                // weibo session" instead.
                if (accessToken != null && accessToken.isSessionValid()) {
                    final String token = accessToken.getToken();
                    // The uid carried by the token selects which profile is fetched, and the token
                    // authorizes the request.
                    final String userInfoUrl = "https://api.weibo.com/2/users/show.json?access_token=" +
                            token + "&source=YOUR_WEIBO_APP_KEY&uid=" + accessToken.getUid();

                    new TaskManager("weibo-login-get-user-info")
                            .next(new Task(Task.RunningStatus.WORK_THREAD) {
                                @Override
                                public Object onExecute(TaskManager taskManager, Object arg) {
                                    // result starts true and turns false on an empty response, a
                                    // JSON failure or failed validation, with errorMsg holding the
                                    // reason.
                                    boolean result = true;
                                    String errorMsg = "";
                                    Account account = null;

                                    StringResponseInfo resp = StringLoader.loadString(userInfoUrl);
                                    // A null response or an empty body counts as failure without
                                    // any parsing.
                                    if (resp == null || TextUtils.isEmpty(resp.getRawData())) {
                                        result = false;
                                        errorMsg = "get weibo user info error.";
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject(resp.getRawData());

                                            Account.AccountBuilder accountBuilder = new Account.AccountBuilder();
                                            // 2 为微博登录类型
                                            accountBuilder.setLoginType(2);
                                            accountBuilder.setOpenId(json.optString("idstr"));

                                            String name = json.optString("screen_name");
                                            accountBuilder.setDisplayName(name);
                                            accountBuilder.setUsername(name);
                                            String profileImageUrl = json.optString("profile_image_url");
                                            accountBuilder.setPortraitUri2(profileImageUrl);
                                            String avatarLarge = json.optString("avatar_large");
                                            accountBuilder.setPortraitUri(ParseUtils.firstNotEmpty(avatarLarge, profileImageUrl));

                                            String gender = json.optString("gender");
                                            String genderName = "";
                                            // Weibo's gender codes "m" and "f" map to the Chinese
                                            // labels for male and female; any other value,
                                            // including a missing one, gives an empty label, and
                                            // that label is then converted to a gender id.
                                            if ("m".equals(gender)) {
                                                genderName = "男";
                                            } else if ("f".equals(gender)) {
                                                genderName = "女";
                                            }
                                            accountBuilder.setGender(genderName);
                                            accountBuilder.setGenderId(GenderUtil.GenderConverter.parseGender(genderName));
                                            accountBuilder.setAccessToken(token);

                                            account = accountBuilder.build();
                                            // A fully parsed account can still be rejected by the
                                            // inherited validity check, which reports "invalid
                                            // weibo account.".
                                            result = isAccountValid(account);
                                            if (!result) {
                                                errorMsg = "invalid weibo account.";
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            result = false;
                                            errorMsg = e.getMessage();
                                        }
                                    }

                                    // Packs the outcome as a two-element array, [true, Account] on
                                    // success or [false, message] on failure, for the UI-thread
                                    // task to unpack.
                                    return new Object[]{result, result ? account : errorMsg};
                                }
                            }).next(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object arg) {
                            // The callback field is read once into a local; when it is null,
                            // nothing is reported.
                            LoginCallback localCallback = callback;
                            if (localCallback == null) {
                                return null;
                            }

                            // A result that is not an Object[] is passed through without any
                            // callback.
                            if (arg == null || !(arg instanceof Object[])) {
                                return arg;
                            }

                            Object[] args = (Object[]) arg;
                            // Success needs at least two elements, a true Boolean first and an
                            // Account second. For example, [false, "invalid weibo account."] falls
                            // to the error branch and reports that message, while an array whose
                            // second element is not a String reports "unknow error.".
                            if (ArrayUtils.length(args) >= 2 && Boolean.class.isInstance(args[0])
                                    && (Boolean) args[0] && Account.class.isInstance(args[1])) {
                                localCallback.onSuccess((Account) args[1]);
                            } else {
                                String errorMsg = "unknow error.";
                                if (ArrayUtils.length(args) >= 2 && String.class.isInstance(args[1])) {
                                    errorMsg = (String) args[1];
                                }
                                localCallback.onError(-1, errorMsg);
                            }

                            return arg;
                        }
                    }).execute();
                } else {
                    // This path and the two listener methods below check the callback field
                    // directly instead of copying it to a local first.
                    if (callback != null) {
                        callback.onError(-1, "invalid weibo session");
                    }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                finishActivity();

                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                finishActivity();

                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        // authorize starts the SSO flow; its result reaches this listener through
        // authorizeCallBack, which the helper activity's onActivityResult calls.
        mSsoHandler.authorize(mAuthListener);
    }

}
