/*
 * Shows a dialog that cannot be cancelled, telling the user the account is no longer valid and
 * offering to log in again or log out. showInvalidTip starts the activity from the application
 * context unless sShowing says a tip is already up; the flag is set when the dialog appears and
 * cleared in onDestroy. A successful re-login closes the dialog and the activity. A failed login
 * or the logout button runs logout behind a loading dialog, then either opens the main screen on
 * the personal tab or shows a toast with the error.
 */
package com.melnetro.android.core.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.Callback;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.ui.dialog.AlertDialog;

public class AccountInvalidTipActivity extends Activity {
    /**
     * Static, so it guards against duplicate tips across all callers for as long as the process
     * lives.
     */
    private static boolean sShowing = false;

    private static void setShowing(boolean showing) {
        sShowing = showing;
    }

    /**
     * The application context lets this be called from code that holds no Activity.
     */
    public static void showInvalidTip() {
        if (!sShowing) {
            Context appContext = MelneTroApplication.getAppContext();
            ActivityHelper.startActivity(appContext, new Intent(appContext, AccountInvalidTipActivity.class));
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Buttons do not dismiss the dialog and it cannot be cancelled or touched away, so it
        // stays up until a login or logout outcome closes it.
        new AlertDialog.Builder(this).setTitleResId(R.string.account_invalid_title).setMessageResId(R.string.account_invalid_message).setDismissOnButtonClick(false).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButtonResId(R.string.account_invalid_login, new DialogInterface.OnClickListener() { // from class: com.melnetro.android.core.account.ui.AccountInvalidTipActivity.1
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(final DialogInterface dialogInterface, int which) {
                AccountInvalidTipActivity.this.login(new OnLoginResultListener() { // from class: com.melnetro.android.core.account.ui.AccountInvalidTipActivity.1.1
                    @Override // com.melnetro.android.core.account.OnLoginResultListener
                    public void onResult(int result) {
                        // A result of 0 counts as a successful login; any other value falls
                        // through to logging out, so the user is never left with the invalid
                        // account.
                        if (result == 0) {
                            AccountInvalidTipActivity.this.dismissAndFinish(dialogInterface);
                        } else {
                            AccountInvalidTipActivity.this.logout(dialogInterface);
                        }
                    }
                });
            }
        }).setNegativeButtonResId(R.string.account_invalid_logout, new DialogInterface.OnClickListener() { // from class: com.melnetro.android.core.account.ui.AccountInvalidTipActivity.2
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                AccountInvalidTipActivity.this.logout(dialogInterface);
            }
        }).setOnShowListener(new DialogInterface.OnShowListener() { // from class: com.melnetro.android.core.account.ui.AccountInvalidTipActivity.3
            @Override // android.content.DialogInterface.OnShowListener
            public void onShow(DialogInterface dialogInterface) {
                AccountInvalidTipActivity.setShowing(true);
            }
        }).showDialog();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here means a later invalid-account event can show the tip again once
        // this activity has gone.
        setShowing(false);
    }

    /**
     * Closing the dialog before finishing the activity keeps it from outliving its window.
     */
    private void dismissAndFinish(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        finish();
    }

    private void login(OnLoginResultListener onLoginResultListener) {
        AccountManager.getInstance().loginWithListener(this, new LoginParams.Builder().build(), onLoginResultListener);
    }

    /**
     * The loading dialog stays up until the logout callback reports back. The tip dialog and the
     * activity are then closed whatever the outcome.
     */
    private void logout(final DialogInterface dialogInterface) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setText(getString(R.string.account_logout_in));
        loadingDialog.show();
        Callback<AccountInfo> callback = new Callback<AccountInfo>() { // from class: com.melnetro.android.core.account.ui.AccountInvalidTipActivity.4
            @Override // com.melnetro.android.ui.Callback
            public void onResult(int code, String message, AccountInfo accountInfo) {
                loadingDialog.dismiss();
                AccountInvalidTipActivity.this.dismissAndFinish(dialogInterface);
                // Code 1 is the success case, which sends the user to the personal tab of the main
                // screen. Any other code shows the server message, or a stock failure string when
                // that message is empty.
                if (code == 1) {
                    MainActivity.startWithTab(AccountInvalidTipActivity.this, "tag_personal");
                } else {
                    ToastUtils.showToast(TextUtils.isEmpty(message) ? AccountInvalidTipActivity.this.getString(R.string.account_logout_fail) : message);
                }
            }
        };
        AccountManager.getInstance().logout(null, callback);
    }
}
