/*
 * Stand-in for the Weibo SDK, which no registry serves: the token an authorization yields; the stand-in never yields one.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** The token in the authorization's answer, or null when there is none. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null || TextUtils.isEmpty(values.getString("access_token"))) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.uid = values.getString("uid", "");
        token.token = values.getString("access_token");
        long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        token.expiresTime = System.currentTimeMillis() + expiresIn * 1000;
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
