/*
 * Serves calls from the Flutter settings screen: login state and account binding, cache size and
 * cache clearing, the About page, update checks, and logout behind a confirmation dialog.
 * onMethodCall dispatches on the method name, and any unlisted name is answered with
 * notImplemented. The "openAbout" and "logout" calls never answer their result. The update flags
 * are fields, so their state carries across calls for as long as this handler instance lives. The
 * context is used to build dialogs and is cast to Activity when logout succeeds.
 */
package com.bravadex.tmreader.flutter.channel.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.WeakProxy;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkSyncManager;
import com.bravadex.tmreader.business.personal.AboutActivity;
import com.bravadex.tmreader.business.update.UpdateManager;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.utils.CacheManager;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.reader.business.bookmark.LabelSyncManager;
import com.bravadex.tmreader.reader.business.note.BookNoteSync;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SettingChannelHandler extends BaseChannelHandler {
    private Context mContext;
    /**
     * 用户退出时的回调
     */
    private ResultCallback<Account> logoutCallback;
    // 更新
    private boolean firstUpdateCheck = true;
    /**
     * 正在检测更新
     */
    private boolean checkingUpdate;
    /**
     * 是否拥有新版本
     */
    private boolean hasUpdate;
    /**
     * Kept in a field so this handler holds a reference to the callback while only a wrapped form
     * of it is handed to CacheManager. The field is replaced on every getCacheSize call.
     */
    private ResultCallback<Long> cacheSizeCallback;
    /**
     * Built on the first logout attempt and shown again on later attempts, so the title and
     * buttons are set only once.
     */
    private AlertDialog logoutDialog;

    public SettingChannelHandler(Context context) {
        mContext = context;
    }


    @Override
    protected void onRelease() {
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("needBindTaobao".equals(call.method)) {
            needBindTaobao(result);
        } else if ("bindTaobao".equals(call.method)) {
            bindTaobao(mContext, result);
        } else if ("getCacheSize".equals(call.method)) {
            getCacheSize(result);
        } else if ("clearCache".equals(call.method)) {
            clearCache(result);
        } else if ("openAbout".equals(call.method)) {
            openAbout(mContext);
        } else if ("checkHasUpdate".equals(call.method)) {
            checkHasUpdate(result);
        } else if ("doVersionUpdate".equals(call.method)) {
            checkUpdate(mContext, result);
        } else if ("hasLogin".equals(call.method)) {
            hasLogin(result);
        } else if ("logout".equals(call.method)) {
            logout(mContext);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Logout does nothing at all while an automatic login is pending. The click event is recorded
     * even when showLogoutDialog only shows the no-network toast.
     */
    private void logout(Context context) {
        if (!AccountAutoLogin.isLoginPending(context)) {
            showLogoutDialog();
            StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_logout");
        }
    }

    private void hasLogin(MethodChannel.Result result) {
        result.success(AccountManagerHolder.getAccountManager().isLoggedIn());
    }

    /**
     * The result is answered with null immediately after login is started, without waiting for the
     * login to finish.
     */
    private void bindTaobao(Context context, MethodChannel.Result result) {
        LoginOptions loginOptions = new LoginOptions.Builder().setLoginFormat(2).build();
        AccountManagerHolder.getAccountManager().login(context, loginOptions);
        result.success(null);
    }

    /**
     * needBind is true only when the user is logged in and loginType is neither 1 nor 5. For
     * example, logged in with type 3 gives true, type 5 gives false, and logged out gives false
     * whatever the type. loginType is read before the login check, so getAccount must return an
     * object even when the user is logged out.
     */
    private void needBindTaobao(MethodChannel.Result result) {
        AccountService accountService = AccountManagerHolder.getAccountManager();
        boolean needBind;
        int loginType = accountService.getAccount().loginType;
        needBind = accountService.isLoggedIn() && !(1 == loginType || 5 == loginType);
        result.success(needBind);
    }

    /**
     * With no network, the cached hasUpdate is returned after a toast. When an update is already
     * known or a check is running, the current flag is returned without a new check. The first
     * call always starts a check. On later calls, tryInstall is tried first, and if it succeeds,
     * false is returned. When a check completes, hasUpdate becomes the opposite of tryInstall's
     * result: for example, tryInstall returning false gives true to Dart, and later calls then
     * return true without checking again.
     */
    private void checkUpdate(final Context context, final MethodChannel.Result result) {
        StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_check_update");

        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.show(R.string.no_network);
            result.success(hasUpdate);
            return;
        }

        if (hasUpdate || checkingUpdate) {
            result.success(hasUpdate);
        } else {
            // The variable is final so the anonymous callback can capture it, and both tryInstall
            // calls pass the same false value.
            final boolean isAutoUpdate = false;
            if (!firstUpdateCheck && UpdateManager.getInstance().tryInstall(context, isAutoUpdate)) {
                hasUpdate = false;
                result.success(hasUpdate);
            } else {
                firstUpdateCheck = false;
                checkingUpdate = true;
                UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
                    @Override
                    public void onComplete() {
                        checkingUpdate = false;
                        hasUpdate = !UpdateManager.getInstance().tryInstall(context, isAutoUpdate);
                        result.success(hasUpdate);
                    }
                });
            }
        }
    }

    /**
     * Reads UpdateManager directly and ignores this handler's hasUpdate and checkingUpdate flags.
     */
    private void checkHasUpdate(final MethodChannel.Result result) {
        result.success(UpdateManager.getInstance().hasNewVersion());
    }

    /**
     * Code 1 with a non-null size sends that size as a double, and any other outcome sends 0.0.
     * Math.max turns a negative size into 0. For example, code 1 with 2048 sends 2048.0, and code
     * 0 sends 0.0.
     */
    private void getCacheSize(final MethodChannel.Result result) {
        cacheSizeCallback = new ResultCallback<Long>() {
            @Override
            public void onResult(int code, String message, Long size) {
                double cacheSize = code == 1 && size != null ? size.longValue() : 0.00;
                result.success(Math.max(0, cacheSize));
            }
        };
        CacheManager.loadCacheSize(WeakProxy.wrap(cacheSizeCallback));
    }

    /**
     * The About page is opened through ActivityUtils with a right-hand transition, and the Flutter
     * result is not answered.
     */
    private void openAbout(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionRight();
        StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_about");
    }

    /**
     * The reply is 0.0 followed by a success toast, whatever code or success flag the callback
     * receives.
     */
    private void clearCache(final MethodChannel.Result result) {
        StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_clear_cache");

        CacheManager.clearCache(new ResultCallback<Boolean>() {
            @Override
            public void onResult(int code, String message, Boolean success) {
                result.success(0.00);
                ToastHelper.show(R.string.setting_clear_cache_success);
            }
        });
    }

    /**
     * Without a network connection, only a toast is shown and no dialog is built.
     */
    private void showLogoutDialog() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.show(R.string.account_logout_no_network);
            return;
        }
        if (logoutDialog == null) {
            logoutDialog = new AlertDialog.DialogBuilder(mContext)
                    .setTitle(mContext.getResources().getString(R.string.account_logout_dialog_title))
                    .setMessage(mContext.getResources().getString(R.string.account_logout_dialog_confirm))
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
                    .setPositiveButton(mContext.getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doLogout();
                            StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "real_logout");
                        }
                    }).show();
        } else {
            logoutDialog.show();
        }
    }

    /**
     * Starts the account manager's loginWithAction with a null first argument, a runnable that
     * syncs bookmarks, labels and notes, and a wrapped callback. On code 1, the callback closes
     * the host Activity. Any other code shows the returned message, or the default failure string
     * when that message is empty.
     */
    private void doLogout() {
        Runnable logoutAction = new Runnable() {
            @Override
            public void run() {
                BookMarkSyncManager.getInstance().syncBookMarks(false);
                LabelSyncManager.getInstance().pushLocalChanges(null);
                BookNoteSync.getInstance().syncNotes(null);
            }
        };
        logoutCallback = new ResultCallback<Account>() {
            @Override
            public void onResult(int code, String message, Account userInfo) {
                if (code == 1) {
                    ((Activity) mContext).finish();
                } else {
                    String msg = TextUtils.isEmpty(message) ? mContext.getString(R.string.account_logout_fail) : message;
                    ToastHelper.showText(msg);
                }
                if (AppConfig.DEBUG) {
                    LogUtils.debug("TR", "logout " + (code == 1 ? "success" : "fail"));
                }
            }
        };
        AccountManagerHolder.getAccountManager().loginWithAction(null, logoutAction, WeakProxy.wrap(logoutCallback));
    }
}
