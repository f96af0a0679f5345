/*
 * Moves account data between this device and the server in both directions. syncAccountToServer
 * sends the locally held third-party login fields, parses the reply with Account.fromJson and
 * stores the result in the shared account manager when it is a valid type-2 account.
 * refreshAccount fetches the profile on a worker task and applies it on a UI task, dropping it
 * when the user changed meanwhile. Both paths turn failed responses into messages through
 * AccountErrorMessages.
 */
package com.bravadex.tmreader.common.account;

import android.text.TextUtils;

import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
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

/**
 * 本地帐号同步到线上，以及从线上刷新帐号。
 */
public class AccountSync implements AccountResultTypes {

    private static AccountSync sInstance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls still create one instance.
     */
    public static synchronized AccountSync getInstance() {
        if (sInstance == null) {
            sInstance = new AccountSync();
        }
        return sInstance;
    }

    private AccountSync() {}

    /**
     * oldAccount must be non-null, since its fields are read unconditionally. Result.success is
     * true when a valid type-2 account was stored, or when isFirstBind and the returned uid
     * differs from the current one, in which case nothing is stored. A null or failed response
     * gives false, with msg set only for a failed response.
     */
    public Result syncAccountToServer(Account oldAccount, int loginFormat, boolean isFirstBind) {

        final HashMap<String, String> reqParams = new HashMap<String, String>(16);
        reqParams.put("thirdKey", oldAccount.openId);
        reqParams.put("loginType", String.valueOf(oldAccount.loginType));
        reqParams.put("thirdNickname", ParseUtils.firstNotEmpty(oldAccount.displayName, oldAccount.username));
        reqParams.put("thirdPhoto", ParseUtils.firstNotEmpty(oldAccount.portraitUri, oldAccount.portraitUri2));
        reqParams.put("thirdGender", String.valueOf(oldAccount.genderId));
        reqParams.put("thirdToken", oldAccount.accessToken);
        reqParams.put("loginFormat", String.valueOf(loginFormat));
        reqParams.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        HashMap<String, String> params = RequestParams.buildRequestParams(
                reqParams, SignConstants.getSignKey(5));

        StringResponseInfo response = StringLoader.loadStringWithParams(
                APIConstants.getLoginUrl(), params);

        String msg = null;
        boolean uidMismatch = false;
        // Starts as a blank, invalid Account, so every path that does not accept a reply ends with
        // isTypeTwo false and nothing stored.
        Account newAccount = new Account();

        if (response != null) {
            if (response.isSuccess()) {
                String data = response.getData();
                if (!TextUtils.isEmpty(data)) {
                    Account parsedAccount = Account.fromJson(oldAccount, data);

                    if (AppConfig.DEBUG) {
                        LogUtils.d("TRLogin", "Login old uid " + AccountHelper.getUserId()
                                + ", new uid " + parsedAccount.uid
                                + ", login first bind " + isFirstBind);
                    }

                    // Example: on first bind, local uid A and server uid B differ, so the reply is
                    // discarded yet the call still reports success through uidMismatch.
                    if (isFirstBind && !TextUtils.equals(AccountHelper.getUserId(), parsedAccount.uid)) {
                        // uid 不一致，不更新本地帐号
                        uidMismatch = true;
                    } else {
                        newAccount = parsedAccount;
                    }
                }
            } else {
                msg = AccountErrorMessages.getErrorMessage(response.getCode(), response.getMessage());
            }
        }

        if (AppConfig.DEBUG) {
            LogUtils.d("TRLogin", "AccountLocalSync.syncAccount2Server completed, response = " + response);
        }

        final BaseAccountManager am = AccountManagerHolder.getAccountManager();

        boolean newAccountValid = newAccount.isTypeTwo();

        if (newAccountValid) {
            am.updateAccount(newAccount);
            AccountPreferences.putLong(MelneTroApplication.getAppContext(), "key_account_extension_session_last_time", System.currentTimeMillis());
        }

        Result result = new Result();
        result.success = newAccountValid || uidMismatch;
        result.msg = msg;
        return result;
    }

    /**
     * With no network or no logged-in user, the callback still runs on the UI thread with state 2,
     * no message and the current account, and no request is sent.
     */
    public void refreshAccount(final ResultCallback<Account> callback, final Integer... extraSyncDataSources) {
        final BaseAccountManager am = AccountManagerHolder.getAccountManager();

        if (!NetworkUtils.isNetworkConnected() || !am.isLoggedIn()) {
            MelneTroApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(2, null, am.getAccount());
                    }
                }
            });
            return;
        }

        // The worker task only builds the request and decides what to keep; the shared account is
        // changed later on the UI thread.
        final Task sync = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object resultFromPrerequisites) {
                HashMap<String, String> reqParams = new HashMap<String, String>();

                if (!ArrayUtils.isEmpty(extraSyncDataSources)) {
                    // Example: sources 3 and 7 become dataType "3_7"; the key is added only when
                    // ArrayUtils reports the array non-empty.
                    reqParams.put("dataType", TextUtils.join("_", extraSyncDataSources));
                }

                reqParams.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

                HashMap<String, String> params = RequestParams.buildRequestParams(
                        reqParams, SignConstants.getSignKey(4));

                StringResponseInfo response = StringLoader.loadStringWithParams(
                        APIConstants.getProfileDetailUrl(), params);
                if (AppConfig.DEBUG) {
                    LogUtils.d("AccountSync", "refresh account response = " + response);
                }

                // Read after the response arrives, so a user switch during the request makes the
                // uids differ and the reply is thrown away.
                final Account oldAccount = am.getAccount();
                String message = null;
                String data = null;
                Account newAccount = null;

                if (response != null) {
                    if (response.isSuccess()) {
                        data = response.getData();
                        if (!TextUtils.isEmpty(data)) {
                            
                            newAccount = Account.fromJson(oldAccount, data);

                            if (newAccount.isTypeTwo()
                                    && TextUtils.equals(oldAccount.uid, newAccount.uid)) {
                                // 有效账号，并且未切换用户
                            } else {
                                // 其余情况均丢弃同步下来的数据
                                newAccount = null;
                            }
                        }
                    } else {
                        message = AccountErrorMessages.getErrorMessage(response.getCode(), response.getMessage());
                    }
                }

                // Index 0 carries the accepted Account or null, index 1 the error message or null;
                // the UI task below relies on this order.
                return new Object[]{newAccount, message};
            }
        };

        Task syncResultCallback = new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object resultFromPrerequisites) {
                Object[] result = (Object[]) resultFromPrerequisites;

                int length = ArrayUtils.length(result);

                int state = 2;
                String msg = null;

                // state stays 2 unless an Account sits at index 0; a rejected reply from a
                // successful response leaves msg null and the account unchanged.
                if (length >= 2) {
                    if (Account.class.isInstance(result[0])) {
                        // 同步成功
                        Account newAccount = (Account) result[0];
                        am.updateAccount(newAccount);

                        if (AppConfig.DEBUG) {
                            LogUtils.d("AccountSync", "refresh account success, new account = " + newAccount);
                        }
                        state = 1;
                    } else if (result[1] != null) {
                        msg = (String) result[1];
                    }
                }

                if (callback != null) {
                    // The callback gets am.getAccount() read after any update, so it sees the
                    // refreshed account on success and the existing one otherwise.
                    callback.onResult(state, msg, am.getAccount());
                }
                return resultFromPrerequisites;
            }
        };

        // Runs sync first and then syncResultCallback, which receives the worker's Object[] as its
        // prerequisite result.
        new TaskManager("account-refresh").next(sync).next(syncResultCallback).execute();

    }

}
