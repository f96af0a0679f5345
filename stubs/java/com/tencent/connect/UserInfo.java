/*
 * Stand-in for the QQ (Tencent) SDK, which no registry serves: the QQ profile request. Without a QQ session none is answered: it ends cancelled.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
