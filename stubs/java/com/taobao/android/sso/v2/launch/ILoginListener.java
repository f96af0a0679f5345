// Stand-in for the Taobao SSO result listener.
package com.taobao.android.sso.v2.launch;

import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;

public interface ILoginListener {

    void onSuccess(Intent successIntent);

    void onFail(SSOException exception);
}
