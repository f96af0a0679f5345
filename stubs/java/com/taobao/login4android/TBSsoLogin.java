// Stand-in for the login SDK's single-sign-on finisher. The sign-in is never granted: each call
// ends with the SDK's local "login failed" broadcast.
package com.taobao.login4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.login.param.LoginParam;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;

public class TBSsoLogin {

    private static final String ACTION_LOGIN_FAIL = "com.ali.user.sdk.login.FAIL";

    public static void login(Activity activity, Bundle data, ISsoRemoteParam param) {
        fail(activity);
    }

    public static void loginAfterH5(Activity activity, LoginParam param) {
        fail(activity);
    }

    private static void fail(Activity activity) {
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .sendBroadcast(new Intent(ACTION_LOGIN_FAIL));
    }
}
