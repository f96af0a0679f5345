/*
 * Stand-in for the QQ (Tencent) SDK, which no registry serves: the QQ login. QQ is not installed: each login ends cancelled and none is granted.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.auth.c;

public class Tencent {
    /** The auth state, as the SDK keeps it. */
    private final c a;

    private Tencent(String appId) {
        a = new c(new QQToken(appId));
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** No QQ screen was opened, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
    }

    public boolean isSessionValid() {
        return a.token.isSessionValid();
    }

    public QQToken getQQToken() {
        return a.token;
    }

    public void setOpenId(String openId) {
        a.token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        a.token.setAccessToken(accessToken, expiresIn);
    }
}
