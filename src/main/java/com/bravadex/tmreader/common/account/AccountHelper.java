/*
 * Static helpers over the account manager from AccountManagerHolder. They read the current uid and
 * session, check the stored login type, request a fresh guest account, and hold back a Runnable
 * until login. forceReactivate chains two tasks: a worker-thread task makes the blocking guest
 * request, then a UI-thread task stores the result and reports it. runAfterLogin takes one of
 * three paths: start a login, wait for the auto-login, or run at once.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

public class AccountHelper {
    /**
     * 向服务器请求游客账户，请求成功后更新本地账户。
     */
    public static void forceReactivate(final ResultCallback<Void> callback) {
        // With no network the callback gets code 2 at once and no task starts; 2 is also the
        // failure code below, so callers see a single failure value.
        if (!NetworkUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onResult(2, "", null);
            }
            return;
        }
        final BaseAccountManager accountManager = AccountManagerHolder.getAccountManager();
        new TaskManager("account-force-reactivate")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        return accountManager.requestGuestAccount();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        // arg is what the worker task returned: an Account on success, null when
                        // requestGuestAccount failed, so instanceof also covers null; success
                        // reports 1, anything else 2.
                        boolean success = false;
                        if (arg instanceof Account) {
                            final Account account = (Account) arg;
                            accountManager.updateAccount(account);
                            success = true;
                        }
                        if (callback != null) {
                            callback.onResult(success ? 1 : 2, "", null);
                        }
                        return arg;
                    }
                })
                .execute();
    }

    /**
     * 获取当前账户的UserId
     */
    public static String getUserId() {
        // With firstNotEmpty and "" as the fallback, callers get an empty string when the stored
        // uid is empty.
        return ParseUtils.firstNotEmpty(AccountManagerHolder.getAccountManager()
                .getAccount().uid, "");
    }

    /**
     * 获取当前账户的session
     */
    public static String getSessionId() {
        return ParseUtils.firstNotEmpty(AccountManagerHolder.getAccountManager()
                .getAccount().session, "");
    }

    public static boolean isAccountTypeValid() {
        int accountType = AccountManagerHolder.getAccountManager()
                .getAccount().loginType;
        // Only login types 5 and 1 count as usable; any other stored type sends runAfterLogin down
        // the waiting path.
        return 5 == accountType
                || 1 == accountType;
    }

    /**
     * 返回true，表示未登录时启动了登录，或账户类型不可用时等待登录结果
     * 返回false，表示已经登录，run已在UI线程执行
     */
    public static boolean runAfterLogin(final Context context, final Runnable run) {
        final AccountService accountService = AccountManagerHolder.getAccountManager();
        OnLoginResultListener listener = new OnLoginResultListener() {
            @Override
            public void onResult(int code) {
                // Only result code 0 runs the action, 300 ms later through
                // CommonUtils.postDelayed; any other code drops it.
                if (code == 0) {
                    CommonUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            run.run();
                        }
                    }, 300L);
                }
            }
        };
        // When not logged in, open the login screen with transition type 2 and show the need-login
        // toast 500 ms later. Returning true tells the caller the action is deferred.
        if (!accountService.isLoggedIn()) {
            LoginOptions options = new LoginOptions.Builder().setTransitionType(2).build();
            accountService.login(context, options, listener);
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(R.string.view_need_login);
                }
            }, 500L);
            return true;
        }
        // When logged in but with a type other than 5 or 1, hand the same listener to
        // AccountAutoLogin instead of opening a new login.
        if (!isAccountTypeValid()) {
            AccountAutoLogin.addLoginListener(context, listener);
            return true;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                run.run();
            }
        });
        return false;
    }
}
