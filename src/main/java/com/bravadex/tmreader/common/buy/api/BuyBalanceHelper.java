/*
 * Reads the user's tDou balance, either from the account cached in AccountManagerHolder or by
 * asking AccountSync for a refresh and reporting the outcome through BalanceCallback.
 */
package com.bravadex.tmreader.common.buy.api;

import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.AccountSync;
import com.bravadex.tmreader.common.account.BaseAccountManager;
import com.bravadex.tmreader.common.ui.ResultCallback;

public class BuyBalanceHelper {

    public static String formatBalance(final float balance) {
        // Non-positive values print as "0"; others use Float's string form, so 12f becomes "12.0".
        return (balance <= 0) ? "0" : String.valueOf(balance);
    }

    /**
     * Returns 0 when there is no manager or no account, which cannot be told apart from a real
     * zero balance.
     */
    public static float getBalance() {
        BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        if (manager != null) {
            Account account = manager.getAccount();
            if (account != null) {
                return account.tDou;
            }
        }
        return 0;
    }

    public static void queryBalance(final BalanceCallback callback) {
        AccountSync.getInstance().refreshAccount(new ResultCallback<Account>() {
            @Override
            public void onResult(int what, String message, Account obj) {
                // Only a what code of 1 counts as success. Any other code reports false with a
                // balance of 0, and a null callback is ignored.
                if (what == 1) {
                    if (callback != null) {
                        callback.onResult(true, obj.tDou);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, 0);
                    }
                }
            }
        }, 2);
    }

    public static interface BalanceCallback {
        void onResult(final boolean success, final float balance);
    }

}
