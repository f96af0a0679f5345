/*
 * Hosts the Taobao account bind flow. It builds a TaobaoBindFragment from intent extras, places it
 * in the login container under a fixed tag, and forwards activity results to it. A HomeWatcher
 * runs from creation to destruction. A Home press finishes the activity and broadcasts a local
 * "com.ali.user.sdk.meizu.PAUSE" intent, while a long press only broadcasts that intent.
 */
package com.ali.user.mobile.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.security.ui.R;
import com.alibaba.fastjson.JSON;

/**
 * 淘宝账号 登陆 绑定这个activity
 */
public class BindActivity extends UserLoginActivity {
    public final String TAG = "BindActivity";
    private final static String LOG_TAG = "HomeReceiver";
    /**
     * These reason values are compared against the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS
     * in HomeWatcherReceiver.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    private BroadcastReceiver mHomeReceiver;
    private HomeWatcher mHomeWatcher;

    boolean callback = false;

    @Override
    protected void onRestart() {
        Log.d(TAG,"onRestart");
        // The watcher starts again when the activity comes back from the stopped state. It is
        // first started in onCreate and stopped in onDestroy.
        mHomeWatcher.startWatch();

        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watcher is created after super.onCreate, so onRestart and onDestroy, which
        // dereference it without a check, can rely on it existing.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                BindActivity.this.finish();
                Intent intent = new Intent("com.ali.user.sdk.meizu.PAUSE");
                LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onHomeLongPressed() {
                Intent intent = new Intent("com.ali.user.sdk.meizu.PAUSE");
                LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(intent);
            }
        });
        mHomeWatcher.startWatch();

    }

    @Override
    protected void openFragmentByAppId(Intent intent) {

        // When the extra is missing, the flow defaults to needing a bind. The account id and nick
        // may be null.
        boolean isNeedBind = intent.getBooleanExtra("aliusersdk_isNeedBind", true);
        String accountId = intent.getStringExtra("aliusersdk_accountId");
        String nick = intent.getStringExtra("aliusersdk_taobaoNick");

        TaobaoBindFragment taobaoBindFragment = new TaobaoBindFragment();
        taobaoBindFragment.setNeedBind(isNeedBind, accountId, nick);
        setFragmentArgs(intent, taobaoBindFragment);
        commitFragment2Background(taobaoBindFragment);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment under the "aliuser_taobao_bind" tag gets the result, and only while it
        // is visible.
        Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_taobao_bind");
        if (fragment != null && fragment.isVisible()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void setFragmentArgs(Intent intent, Fragment fragment) {
        if (intent != null) {
            // When no LoginParam extra is present, the fragment gets no arguments at all,
            // including the register flags. Otherwise the LoginParam is stored as JSON text under
            // the same key, the form AlipayUserLoginFragment.initParams parses for that key.
            LoginParam param = (LoginParam) intent.getSerializableExtra("key_loginParam");
            if (null != param) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ut_from_register", intent.getBooleanExtra("ut_from_register", false));
                bundle.putBoolean("from_register", intent.getBooleanExtra("from_register", false));
                bundle.putSerializable("key_loginParam", JSON.toJSONString(param));
                fragment.setArguments(bundle);
            }
        }
    }


    protected void commitFragment2Background(Fragment fragment) {
        // Any fragment already in the container is removed first, so the container holds only the
        // new one. The tag used here is the one onActivityResult looks up. commitAllowingStateLoss
        // lets both transactions go ahead even after the activity state has been saved.
        Fragment topTag = mFragmentManager.findFragmentById(R.id.loginContainer);
        if (topTag != null) {
            mFragmentManager.beginTransaction().remove(topTag)
                .commitAllowingStateLoss();
        }
        if (fragment != null) {
            mFragmentManager.beginTransaction().add(R.id.loginContainer,
                    fragment,
                    "aliuser_taobao_bind").commitAllowingStateLoss();
        }

    }

    // 内部广播接收类
    class HomeWatcherReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TLogAdapter.i(LOG_TAG, "onReceive: action: " + action);
            // Every close-system-dialogs broadcast sends the local PAUSE intent, whatever its
            // reason. The reason checks below do nothing by themselves.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // 长按Home键 或者 activity切换键
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // 锁屏
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    // samsung 长按Home键
                }

                Intent broadcastIntent = new Intent("com.ali.user.sdk.meizu.PAUSE");
                LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(broadcastIntent);

            }
        }
    }

    @Override
    public void onDestroy() {
        // The watcher is stopped after the base teardown, which ends the watching begun in
        // onCreate and onRestart.
        super.onDestroy();
        // 解绑广播接收器
        mHomeWatcher.stopWatch();

    }

}
