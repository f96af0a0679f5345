/*
 * Standalone activity that finishes a single-sign-on login. onCreate registers a local receiver
 * for the login SDK's success, failure and network-error broadcasts, then hands the launching
 * intent to SsoLogin with this activity as the listener. On success, onSuccess passes the returned
 * extras and device parameters to TBSsoLogin.login. The receiver reports the outcome to a
 * LoginCallback held in TempStore and closes the activity. onDestroy removes the receiver that
 * onCreate registered.
 */
package com.bravadex.tmreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.login.param.LoginParam;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.bravadex.tmreader.common.account.login.TaobaoLogin;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.taobao.android.sso.v2.launch.ILoginListener;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;
import com.taobao.login4android.TBSsoLogin;

// 这是单独的授权的activity.
public class ResultActivity extends BaseActivity implements ILoginListener {

    private BroadcastReceiver mLoginReceiver;

    @Override
    public void onSuccess(Intent successIntent) {
        // Starts the login with the extras from the success intent. The remote parameters supply
        // apdid, app key, TTID and UMID token, and return null for device id, IMEI, IMSI and
        // server time.
        Bundle data = successIntent.getExtras();
        try {
            TBSsoLogin.login(ResultActivity.this, data, new ISsoRemoteParam() {
                @Override
                public String getApdid() {
                    return AppInfo.getInstance().getApdid();
                }

                @Override
                public String getDeviceId() {
                    return null;
                }

                @Override
                public String getAppKey() {
                    return DataProviderFactory.getDataProvider().getAppkey();
                }

                @Override
                public String getImei() {
                    return null;
                }

                @Override
                public String getImsi() {
                    return null;
                }

                @Override
                public String getTtid() {
                    return DataProviderFactory.getDataProvider().getTTID();
                }

                @Override
                public String getUmidToken() {
                    return AppInfo.getInstance().getUmidToken();
                }

                @Override
                public String getServerTime() {
                    return null;
                }
            });
        } catch (Exception er) {
            er.printStackTrace();
            // A failure here shows a toast but does not finish the activity; the broadcasts
            // handled in onCreate decide when it closes.
            ToastHelper.showText(getString(com.melnetro.android.main.R.string.login_fail));
        }
    }

    @Override
    public void onFail(SSOException exception) {
        // Code 504 closes the activity without a toast; any other code shows the login-failure
        // toast first.
        if (exception.getCode() == 504) {
            finish();
        } else {
            ToastHelper.showText(getString(com.melnetro.android.main.R.string.login_fail));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The callback is looked up by the key key_listener. Anything that is not a
                // LoginCallback is treated as absent.
                Object objLoginListener = TempStore.get("key_listener");
                LoginCallback mLoginListener = objLoginListener instanceof LoginCallback ? (LoginCallback) objLoginListener
                        : null;
                if (mLoginListener == null) {
                    //没有通过mLoginListener登陆则不处理
                    finish();
                    return;
                }
                try {
                    if ("com.ali.user.sdk.login.SUCCESS".equals(intent.getAction())) {
                        mLoginListener.onSuccess(TaobaoLogin.buildAccount());
                        ResultActivity.this.finish();
                    } else if ("com.ali.user.sdk.login.FAIL".equals(intent.getAction())) {
                        // Failure and network-error broadcasts report the same code and message to
                        // the callback.
                        mLoginListener.onError(-1, "NOTIFY_LOGIN_FAILED");
                        ResultActivity.this.finish();
                    } else if ("com.ali.user.sdk.login.NETWORK_ERROR".equals(intent.getAction())) {
                        mLoginListener.onError(-1, "NOTIFY_LOGIN_FAILED");
                        ResultActivity.this.finish();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
        // The receiver is registered before the result intent is handled, so it is already
        // listening when that login flow reports back.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ali.user.sdk.login.SUCCESS");
        filter.addAction("com.ali.user.sdk.login.FAIL");
        filter.addAction("com.ali.user.sdk.login.NETWORK_ERROR");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mLoginReceiver, filter);
        SsoLogin.handleResultIntent(this, getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 257 is handled. The data must be present, and the result must be 258,
        // 259 or canceled.
        if (requestCode == 257) {
            if ((resultCode == 258 || resultCode == RESULT_CANCELED
                    || resultCode == 259) && data != null) {
                LoginParam param = (LoginParam) data.getSerializableExtra("loginParam");
                // The login resumes after the web page only when the parameters carry _ap_action
                // set to continueLogin.
                if (param != null
                        && param.externParams != null
                        && "continueLogin".equals(param.externParams.get("_ap_action"))) {
                    TBSsoLogin.loginAfterH5(this, param);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so the activity can be collected
        // after it finishes.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mLoginReceiver);
    }
}
