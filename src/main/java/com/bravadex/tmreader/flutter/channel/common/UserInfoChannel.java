/*
 * Answers Flutter method calls about the account. "getAccountInfo" replies at once with a map of
 * the current account's fields, "login" replies only when the login listener reports back, and any
 * other method gets notImplemented. Login runs with the context given to the constructor.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;

import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class UserInfoChannel extends BaseChannelHandler {

    private Context mContext;

    public UserInfoChannel(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // An unmatched name still gets a reply, so the Flutter caller's future completes.
        if ("getAccountInfo".equals(call.method)) {
            replyAccountInfo(call, result);
        } else if ("login".equals(call.method)) {
            login(result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 回复账号相关信息
     */
    private void replyAccountInfo(MethodCall call, MethodChannel.Result result) {
        Account account = AccountManagerHolder.getAccountManager().getAccount();
        // These keys are what the Flutter side receives, and the channel codec must be able to
        // encode each value.
        Map<String, Object> map = new HashMap<>();
        map.put("isLogin", account.isTypeTwo());
        map.put("uid", account.uid);
        map.put("username", account.username);
        map.put("session", account.session);
        map.put("portraitUri", account.portraitUri);
        result.success(map);
    }

    private void login(final MethodChannel.Result result) {
        LoginOptions loginOptions = new LoginOptions.Builder().build();
        AccountManagerHolder.getAccountManager().login(mContext, loginOptions, new OnLoginResultListener() {
            @Override
            public void onResult(int errorCode) {
                // Code 0 is success; any other code becomes the error's code string, so 3 is sent
                // as "3".
                if (errorCode == 0) {
                    result.success(true);
                } else {
                    result.error("" + errorCode, "login_failed", null);
                }
            }
        });
    }
}
