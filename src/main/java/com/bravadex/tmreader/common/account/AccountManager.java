/*
 * Keeps the app's current account. It caches an Account built from stored values, fetches a guest
 * account when none is active, renews the session at most once per 24 hours, opens the login
 * screen and logs out back to a guest account. Network work runs in TaskManager chains: a
 * WORK_THREAD task passes its result to a UI_THREAD task, and only the UI task calls updateAccount
 * and writes timestamps. cachedAccount is filled lazily by getAccount and dropped in
 * onAccountReset. One static listener waits for the login screen's result until
 * dispatchLoginResult delivers it.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供用户账号信息的管理功能，包括如下功能。<br>
 * <ul>
 * <li>用户登录、注销、激活、续期等方面的功能的缓存和提取；</li>
 * <li>提供使用用户登录信息的接口</li>
 * </ul>
 *
 */
class AccountManager extends BaseAccountManager {

    /** Debug日志TAG */
    private static final String TAG = "AccountAPI";

    /** Debug开关 */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 存储账号数据的策略
     */
    protected AccountProvider accountStore;

    /**
     * 当前缓存的用户信息
     */
    private Account cachedAccount;

    /**
     * Shared by all instances. It is set by login and cleared by dispatchLoginResult, so only the
     * most recent login caller gets the result.
     */
    private static OnLoginResultListener loginResultListener;

    public AccountManager(Context context) {
        super(context);
    }

    /**
     * 获取登录信息存储策略
     */
    @Override
    protected AccountProvider getAccountStore() {
        // A store assigned to accountStore before the first call is kept. Otherwise a
        // preferences-backed store is created once and reused.
        if (accountStore == null) {
            accountStore = new PrefsAccountStore(mContext);

        }
        return accountStore;
    }

    /**
     * 在进行注销（退出登录操作）操作，则需要重置数据
     */
    @Override
    protected void onAccountReset() {
        // 重置缓存的头像
        PortraitManager.getInstance().reset();
        // 重置缓存的其它属性
        AccountPreferences.putString(mContext, "key_account_phone", null);
        AccountPreferences.putString(mContext, "key_account_email", null);
        AccountPreferences.putString(mContext, "key_account_portrait", null);
        AccountPreferences.putString(mContext, "key_account_portrait2", null);
        AccountPreferences.putString(mContext, "key_account_gender_id", null);
        AccountPreferences.putString(mContext, "key_account_province", null);
        AccountPreferences.putString(mContext, "key_account_city", null);
        AccountPreferences.putString(mContext, "key_account_tao_dou", null);
        AccountPreferences.putString(mContext, "key_account_tao_yin_dou", null);
        AccountPreferences.putString(mContext, "key_account_src", null);

        // putString with a null value removes the key, so these profile fields read back as null.
        // Dropping the cache makes the next getAccount rebuild the account from storage.
        cachedAccount = null;
    }

    /**
     * <p>
     * 激活用户账号，获取游客账号。<br>
     * 注：采取异步操作，请求在工作线程执行，结果在UI线程处理。
     * </p>
     *
     */
    @Override
    public void clearAccount() {
        // 已登录，或者游客账号已经拿到，直接返回。
        if (isActivated()) {
            return;
        }

        // 如果没有网络，就不激活。
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        // The worker task's return value, either an Account or whatever requestGuestAccount
        // returns on failure, arrives as value in the UI task.
        TaskManager taskManager = new TaskManager("accout-activate");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object value) {
                return requestGuestAccount();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object value) {
                // Any result other than an Account is only logged, and the stored account stays
                // unchanged.
                if (value instanceof Account) {
                    Account account = (Account) value;
                    updateAccount(account);
                    // Recording the time here means refreshAccount waits a full 24 hours after
                    // activation before its first renewal.
                    AccountPreferences.putLong(getContext(), "key_account_extension_session_last_time", System.currentTimeMillis());
                    if (AppConfig.DEBUG) {
                        LogUtils.debug(TAG, "activate success.");
                    }
                } else {
                    if (AppConfig.DEBUG) {
                        LogUtils.debug(TAG, "activate failed.");
                    }
                }

                return value;
            }
        }).execute();
    }

    /**
     * 为已激活的账号续期会话。
     */
    @Override
    public void refreshAccount() {
        // 未激活就不续期。
        if (!isActivated()) {
            return;
        }

        // 如果没有网络，就不续期。
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        // 相隔24小时后才进行续期操作
        final long currentTime = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. If no time is stored, the default 0 makes the
        // difference the whole current time, so the renewal goes ahead. If the last renewal was 3
        // hours ago, the difference is 10,800,000, so the method returns.
        if (currentTime - AccountPreferences.getLong2(getContext(), "key_account_extension_session_last_time", 0L) < 24 * 60 * 60 * 1000) {
            return;
        }

        TaskManager taskManager = new TaskManager("accout-extension-session");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object value) {
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
                // Only a timestamp is sent, signed with sign key 3, to the account-make URL.
                requestParams = RequestParams.buildRequestParams(requestParams, SignConstants.getSignKey(3));

                StringResponseInfo result = StringLoader.loadStringWithParams(APIConstants.getAccountMakeUrl(), requestParams);
                if (AppConfig.DEBUG) {
                    LogUtils.debug(TAG, "extension session response = " + result);
                }

                Account originAccount = getAccount();
                Object resultValue = null;
                if (result != null && result.isSuccess()) {
                    String responseStr = result.getData();
                    try {
                        JSONObject json = new JSONObject(responseStr);
                        String status = json.optString("state");
                        // State "1" copies the current account and swaps only its session for the
                        // returned tsid. State "2" on a type-one account asks for a guest account
                        // again. Any other state leaves resultValue null.
                        if ("1".equals(status)) {
                            String tsid = json.optString("tsid");
                            Account newAccount = new Account.AccountBuilder(originAccount).setSession(tsid).build();
                            resultValue = newAccount;
                        } else if ("2".equals(status) && originAccount.isTypeOne()) {
                            // 重新获取游客账号，只接受同一用户
                            Account newAccount = requestGuestAccount();
                            // The refetched guest account is accepted only if it is also type one
                            // and has the same uid, so a renewal never switches the user.
                            if (!newAccount.isTypeOne() || !TextUtils.equals(originAccount.uid, newAccount.uid)) {
                                newAccount = null;
                            }
                            resultValue = newAccount;
                        }
                        // Both branches end here. A candidate that fails isValid is discarded, so
                        // the UI task gets null and leaves the stored account alone.
                        if (resultValue != null && !((Account) resultValue).isValid()) {
                            resultValue = null;
                        }
                    } catch (JSONException e) {
                        // A malformed response body leaves resultValue null, which counts as a
                        // failed renewal.
                        e.printStackTrace();
                    }

                    if (AppConfig.DEBUG) {
                        LogUtils.debug(TAG, "extension session result = " + resultValue);
                    }
                }

                return resultValue;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object value) {
                if (value instanceof Account) {
                    Account account = (Account) value;
                    // Only a successful renewal updates the account and restarts the 24-hour
                    // window. A failure leaves the old timestamp, so the next call tries again at
                    // once.
                    updateAccount(account);
                    AccountPreferences.putLong(getContext(), "key_account_extension_session_last_time", System.currentTimeMillis());
                    if (AppConfig.DEBUG) {
                        LogUtils.debug(TAG, "extension session success.");
                    }
                } else {
                    if (AppConfig.DEBUG) {
                        LogUtils.debug(TAG, "extension session failed.");
                    }
                }

                return value;
            }
        }).execute();
    }

    @Override
    public void login(Context context, LoginOptions options, OnLoginResultListener listener) {
        // A null context falls back to the application context for starting the activity.
        if (context == null) {
            context = MelneTroApplication.getAppContext();
        }

        Intent intent = LoginOptions.createLoginIntent(context, options);
        // Whatever class createLoginIntent set, the intent is pointed at LoginActivity.
        intent.setClass(context, LoginActivity.class);
        ActivityUtils.startActivityFromContext(context, intent);

        if (options != null) {
            // transitionType 2 uses transitionBottom and 3 uses transitionNone. Any other value,
            // and null options, use transitionRight.
            switch (options.transitionType) {
                case 2:
                    ActivityUtils.transitionBottom();
                    break;
                case 3:
                    ActivityUtils.transitionNone();
                    break;
                default:
                    ActivityUtils.transitionRight();
                    break;
            }
        } else {
            ActivityUtils.transitionRight();
        }

        // When a different listener replaces a pending one, the old one gets result -2 on the main
        // thread so it is not left waiting. Passing the same listener again sends nothing.
        if (loginResultListener != listener) {
            if (loginResultListener != null) {
                notifyLoginResult(-2, loginResultListener);
            }
        }
        // The listener is stored even when null, so a login without a listener drops the pending
        // one after notifying it.
        loginResultListener = listener;
    }

    @Override
    public void login(Context context, LoginOptions options) {
        login(context, options, null);
    }

    @Override
    public synchronized Account getAccount() {
        // The account is built from storage once and reused until onAccountReset clears the cache.
        // Because the method is synchronized, concurrent first calls build it only once.
        if (cachedAccount == null) {
            Account.AccountBuilder builder = new Account.AccountBuilder();
            builder.uid = encrypt("key_account_uid");
            builder.session = encrypt("key_account_tsid");
            // Numeric fields parse a stored string with a fallback. A missing or non-numeric user
            // type or login type becomes -1, and expiresIn becomes -1L.
            builder.type = ParseUtils.getInt(encrypt("key_account_user_type"), -1);
            builder.accessToken = encrypt("key_account_access_token");
            builder.openId = encrypt("key_account_openid");
            builder.expiresIn = ParseUtils.getLong(encrypt("key_account_expires_in"), -1L);
            builder.displayName = encrypt("key_account_displayname");
            builder.username = encrypt("key_account_username");
            builder.loginType = ParseUtils.getInt(encrypt("key_account_login_type"), -1);
            // Profile fields come straight from AccountPreferences instead of encrypt, and after
            // onAccountReset they read back as null.
            builder.accountSrc = Account.loadAccountSource(mContext);
            builder.phone = AccountPreferences.getString2(mContext, "key_account_phone", null);
            builder.email = AccountPreferences.getString2(mContext, "key_account_email", null);
            builder.province = AccountPreferences.getString2(mContext, "key_account_province", null);
            builder.city = AccountPreferences.getString2(mContext, "key_account_city", null);
            builder.portraitUri = AccountPreferences.getString2(mContext, "key_account_portrait", null);
            builder.portraitUri2 = AccountPreferences.getString2(mContext, "key_account_portrait2", null);
            // A missing or unparsable balance becomes 0f.
            builder.tDou = ParseUtils.getFloat(AccountPreferences.getString2(mContext, "key_account_tao_dou", null), 0f);
            builder.tYDou = ParseUtils.getFloat(AccountPreferences.getString2(mContext, "key_account_tao_yin_dou", null), 0f);
            // A missing gender id defaults to 3 before normalizeGender runs. The gender text is
            // then derived from the normalized id, so the two fields always agree.
            builder.genderId = GenderUtil.GenderConverter.normalizeGender(ParseUtils.getInt(AccountPreferences.getString2(mContext, "key_account_gender_id", null), 3));
            builder.gender = GenderUtil.GenderConverter.toString(builder.genderId);
            cachedAccount = builder.build();
        }
        return cachedAccount;
    }

    @Override
    public void loginWithAction(final AccountActionHolder accountActionHolder, final ResultCallback<Account> callback) {
        loginWithAction(accountActionHolder, null, callback);
    }

    @Override
    public void loginWithAction(final AccountActionHolder accountActionHolder, final Runnable preAction, final ResultCallback<Account> callback) {
        // The check uses the manager from AccountManagerHolder, not necessarily this instance. The
        // offline branch also reports that manager's account.
        final BaseAccountManager accountManager = AccountManagerHolder.getAccountManager();
        // Logout is tried only when online and logged in. Otherwise the callback gets result 2 and
        // the current account, posted to the UI thread.
        if (NetworkUtils.isNetworkConnected() && accountManager.isLoggedIn()) {
            TaskManager tm = new TaskManager("account-logout");
            tm.next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object value) {
                    // preAction runs on the worker thread before the logout request.
                    if (preAction != null) {
                        preAction.run();
                    }

                    Account account = null;
                    HashMap<String, String> param = new HashMap<>();
                    param.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
                    // The logout request is signed with sign key 5. A successful reply carries the
                    // userId and tsid of the guest account that replaces the logged-in one.
                    HashMap<String, String> filledParam = RequestParams.buildRequestParams(param, SignConstants.getSignKey(5));

                    StringResponseInfo result = StringLoader.loadStringWithParams(APIConstants.getLogoutUrl(), filledParam);
                    if (AppConfig.DEBUG) {
                        LogUtils.debug(TAG, "logout response = " + result);
                    }

                    if (result != null && result.isSuccess()) {
                        String content = result.getData();
                        try {
                            JSONObject json = new JSONObject(content);
                            String uid = json.optString("userId");
                            String tsid = json.optString("tsid");
                            // The reply becomes a type-1 account. If it fails isValid, it is
                            // ignored and a guest account is requested below.
                            Account guestAccoount = new Account.AccountBuilder().setType(1).setUid(uid).setSession(tsid).build();
                            if (guestAccoount.isValid()) {
                                account = guestAccoount;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Whether the request failed or the reply was unusable, a new guest account is
                    // requested. A guest account replaces the logged-in one if either call
                    // produces one.
                    if (account == null) {
                        // 注销失败，重新获取游客账号
                        account = requestGuestAccount();
                    }
                    // Index 0 holds the account, which may still be null. Index 1 is the message
                    // slot that the UI task reads on failure.
                    return new Object[]{account, null};
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object value) {
                    // Result 1 means the stored account was replaced. Result 2 is the default for
                    // every failure path.
                    int result = 2;
                    Object[] rets = (Object[]) value;
                    String msg = null;
                    Account account = null;

                    // On failure the callback still gets the account from getAccount, so callers
                    // see which account is still active.
                    if (ArrayUtils.length(rets) >= 2) {
                        if (rets[0] instanceof Account) {
                            account = (Account) rets[0];
                            updateAccount(account);
                            // The logout time is kept under its own key, separate from the
                            // session-renewal time.
                            AccountPreferences.putLong(mContext, "pref_key_logout_time", System.currentTimeMillis());
                            result = 1;
                        } else {
                            msg = rets[1] != null ? (String) rets[1] : null;
                            account = getAccount();
                        }
                    } else {
                        account = getAccount();
                    }

                    if (callback != null) {
                        callback.onResult(result, msg, account);
                    }
                    return value;
                }
            }).execute();
        } else {
            MelneTroApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(2, null, accountManager.getAccount());
                    }
                }
            });
        }
    }

    /**
     * 分发登录结果
     */
    public static void dispatchLoginResult(int resultCode) {
        // Sends the code to the pending listener and then clears it, so each login request is
        // answered at most once. With no listener, the posted runnable does nothing.
        notifyLoginResult(resultCode, loginResultListener);
        loginResultListener = null;
    }

    private static void notifyLoginResult(final int result, final OnLoginResultListener listener) {
        // Posting to the main handler delivers the result on the UI thread, after the current call
        // has returned, whichever thread calls this.
        BaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
