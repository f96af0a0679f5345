/*
 * Starts a Taobao login by one of two paths. If the installed Taobao client supports SSO v2, it
 * launches that client with a remote parameter object whose getters read device and app
 * identifiers from the login SDK's data provider and AppInfo. It then keeps the callback in
 * TempStore under "key_listener". Otherwise it reports success at once when the SDK already holds
 * a valid session, or registers a one-shot broadcast receiver before triggering the SDK login,
 * which turns success, cancel and failure broadcasts into callback calls. buildAccount turns the
 * SDK's current session fields into an Account.
 */
package com.bravadex.tmreader.common.account.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.info.AppInfo;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;

public class TaobaoLogin extends BaseLoginProvider {

    @Override
    public void start(Context context, LoginCallback callback) {
        super.start(context, callback);

        // Each getter computes its value at the moment the SSO library calls it, so it reflects
        // the data provider's state at that time rather than when start ran.
        ISsoRemoteParam remoteParam = new ISsoRemoteParam() {

            @Override
            public String getTtid() {
                return DataProviderFactory.getDataProvider().getTTID();
            }

            @Override
            public String getImei() {
                return DataProviderFactory.getDataProvider().getImei();
            }

            @Override
            public String getImsi() {
                return DataProviderFactory.getDataProvider().getImsi();
            }

            @Override
            public String getDeviceId() {
                return DataProviderFactory.getDataProvider().getDeviceId();
            }

            @Override
            public String getAppKey() {
                return DataProviderFactory.getDataProvider().getAppkey();
            }

            @Override
            public String getApdid() {
                return AppInfo.getInstance().getApdid();
            }

            @Override
            public String getUmidToken() {
                return AppInfo.getInstance().getUmidToken();
            }

            @Override
            public String getAtlas() {
                // Only the SDK's DEV environment maps to "daily"; every other environment type
                // yields an empty string.
                int custEnv = DataProviderFactory.getDataProvider().getEnvType();
                if (custEnv == LoginEnvType.DEV.getSdkEnvType()) {
                    return "daily";
                } else {
                    return "";
                }
            }

            @Override
            public String getServerTime() {
                return "null";
            }

        };

        boolean support = false;
        try {
            // Any Throwable from the probe is logged and leaves support false, so the code falls
            // back to the SDK login below.
            support = SsoLogin.isSupportTBSsoV2(context);
        } catch (Throwable e) {
            LogUtils.error("TRLogin", e.getMessage());
        }

        if (support) {
            try {
                // context must be an Activity here; a ClassCastException is caught below and only
                // logged.
                SsoLogin.launchTao((Activity) context, remoteParam);
                // Stored only after launchTao returns without throwing, so a failed launch leaves
                // no callback under this key.
                TempStore.put("key_listener", this.callback);
            } catch (Exception e) {
                LogUtils.error("TRLogin", e.getMessage());
            }
        } else {

            try {
                if (Login.checkSessionValid()) {//如果现在为已登陆的状态
                    this.callback.onSuccess(buildAccount());
                } else {
                    // The receiver is registered before Login.login runs, so a result broadcast
                    // sent right away is not missed.
                    listenForLoginResult();
                    Login.login(true);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void listenForLoginResult() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                LoginAction action = LoginAction.valueOf(intent.getAction());
                if (action == null) {
                    return;
                }
                switch (action) {
                    case NOTIFY_LOGIN_SUCCESS:
                        callback.onSuccess(buildAccount());
                        // Each of the three terminal actions unregisters the receiver itself,
                        // which makes it one-shot; any other action leaves it registered.
                        LoginBroadcastHelper.unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
                        break;
                    case NOTIFY_LOGIN_CANCEL:
                        callback.onCancel();
                        LoginBroadcastHelper.unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
                        break;
                    case NOTIFY_LOGIN_FAILED:
                        callback.onError(-1, "NOTIFY_LOGIN_FAILED");
                        LoginBroadcastHelper.unregisterLoginReceiver(MelneTroApplication.getAppContext(), this);
                        break;
                }
            }
        };

        // Registered on the application context rather than the caller's, so it stays alive until
        // a terminal broadcast arrives.
        LoginBroadcastHelper.registerLoginReceiver(MelneTroApplication.getAppContext(), receiver);
    }

    /**
     * 构造一个淘宝用户的账号
     */
    public static Account buildAccount() {
        // Every field comes from the Login SDK's static session, so the account reflects whatever
        // session the SDK holds at the moment of the call.
        Account account;
        Account.AccountBuilder taobaoBuilder = new Account.AccountBuilder();
        // 5 为淘宝登录类型
        taobaoBuilder.setLoginType(5)
                .setAccessToken(Login.getSsoToken());
        String userId = Login.getUserId();
        taobaoBuilder.setOpenId(userId);
        taobaoBuilder.setPortraitUri(Login.getHeadPicLink());
        taobaoBuilder.setDisplayName(Login.getNick());
        taobaoBuilder.setAccessToken(Login.getLoginToken());

        account = taobaoBuilder.build();

        return account;
    }

}
