package com.bravadex.tmreader.common.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Test set-up for jobs that need an account: a fresh guest from the replacement server, and the
 * state a granted Taobao login leaves (the server grants none, so only a test sets it).
 */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** Drops the current account and waits for the server's new guest; returns its user id. */
    public static String newGuest() throws InterruptedException {
        BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        manager.updateAccount(null);
        manager.clearAccount();
        for (int i = 0; i < 500 && !manager.isActivated(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.isActivated());
        return AccountHelper.getUserId();
    }

    /** The current account as signed in through Taobao (user type 2, login type 5), same session. */
    public static void signIn() {
        BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        manager.updateAccount(Account.fromJson(manager.getAccount(), "{\"userType\":2,\"loginType\":5}"));
    }
}
