package com.bravadex.tmreader.common.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Test set-up for jobs that need an account: a fresh guest from the replacement server, and the
 * state a granted Taobao login leaves (the server grants none, so only a test sets it).
 */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** Drops the current account and waits for the server's new guest; returns its user id. */
    public static String newGuest() throws Exception {
        final BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        awaitShelfSync();
        manager.updateAccount(null);
        awaitShelfSync();
        manager.clearAccount();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isActivated();
            }
        });
        return AccountHelper.getUserId();
    }

    /**
     * Waits until no shelf sync runs (the one an account change starts, or the app's own), so that
     * none installs an old account's shelf after the next change.
     */
    private static void awaitShelfSync() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    String name = thread.getName();
                    if (name.equals("Sync After Login") || name.endsWith("BookMarkSyncManager")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Runs the main looper, waiting for the work threads, until the condition holds (5 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The current account as signed in through Taobao (user type 2, login type 5), same session. */
    public static void signIn() {
        BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        manager.updateAccount(Account.fromJson(manager.getAccount(), "{\"userType\":2,\"loginType\":5}"));
    }
}
