/*
 * Full-screen host for a non-cancellable dialog shown when the saved login is no longer valid.
 * showTip can be called from anywhere; it starts this activity from the application context unless
 * a tip dialog is already showing. The dialog offers two choices: log in again, which on success
 * closes everything and on failure falls through to the logout path; or log out, which shows a
 * waiting dialog and asks the account manager to run loginWithAction, then either opens the main
 * screen on its personal tab or shows a toast with an error. The static showing flag is set when
 * the dialog appears and cleared when the activity is destroyed.
 */
package com.bravadex.tmreader.common.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.LoadingDialog;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.main.R;

/**
 * 登录信息失效后的提示界面。
 */
public class AccountInvalidTipActivity extends Activity {

    /**
     * Process-wide guard against stacking tip screens; it is true from the dialog's onShow until
     * this activity's onDestroy.
     */
    private static boolean sShowing;

    private static void setShowing(boolean showing) {
        sShowing = showing;
    }

    public static void showTip() {
        if (sShowing) {
            return;
        }

        // The application context is used so the tip can be raised without holding any screen.
        Context context = MelneTroApplication.getAppContext();
        ActivityUtils.startActivity(context, new Intent(context, AccountInvalidTipActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled, closed by an outside tap, or closed by a button press,
        // so it only closes through dismissAndFinish.
        new AlertDialog.DialogBuilder(this)
                .setTitle(R.string.account_invalid_title)
                .setMessage(R.string.account_invalid_message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setDismissOnClick(false)
                .setPositiveButton(R.string.account_invalid_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        login(new OnLoginResultListener() {
                            @Override
                            public void onResult(int result) {
                                // Only result 0 counts as success; any other result is handled as
                                // if the user had chosen logout.
                                if (result == 0) {
                                    dismissAndFinish(dialog);
                                } else {
                                    logout(dialog);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.account_invalid_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        logout(dialog);
                    }
                }).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setShowing(true);
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setShowing(false);
    }

    private void dismissAndFinish(DialogInterface dialog) {
        dialog.dismiss();
        // Finishing the activity also leads to onDestroy, which clears the showing flag so a later
        // showTip works again.
        finish();
    }

    private void login(OnLoginResultListener listener) {
        LoginOptions opt = new LoginOptions.Builder().build();
        AccountManagerHolder.getAccountManager().login(this, opt, listener);
    }

    private void logout(final DialogInterface dialog) {
        // The waiting dialog stays up until the callback arrives, and it is dismissed before
        // anything else happens.
        final LoadingDialog dialogWaiting = new LoadingDialog(this);
        dialogWaiting.show();

        final ResultCallback<Account> callback = new ResultCallback<Account>() {
            @Override
            public void onResult(int code, String message, Account account) {
                dialogWaiting.dismiss();
                dismissAndFinish(dialog);
                // Code 1 is the success case and opens the main screen on the personal tab; any
                // other code leaves the user where they were and shows a toast.
                if (code == 1) {
                    MainActivity.startWithTab(AccountInvalidTipActivity.this, "tag_personal@flutterpage");
                } else {
                    // Falls back to the generic logout-failed string when the server sends no
                    // message.
                    String msg = TextUtils.isEmpty(message) ?
                            AccountInvalidTipActivity.this.getString(R.string.account_logout_fail) : message;
                    ToastHelper.showText(msg);
                }
            }
        };

        // A null action is passed, and the result reaches the callback above.
        AccountManagerHolder.getAccountManager().loginWithAction(null, callback);
    }
}
