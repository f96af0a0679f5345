/*
 * Checks the guest account's life cycle against AppServer. Clearing the account makes the manager
 * get and activate a type-one guest. After the stored time of the last renewal is set to zero, a
 * refresh gets a new session for the same uid. The server calls run on background threads, and
 * TestAccounts.await pumps the main looper until each expected state appears.
 */
package com.bravadex.tmreader.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The account host of config/apiDomains.json is the replacement server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Runs before each test: turns HTTPS off and starts AppServer, so the account requests get
     * answers.
     */
    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }


    @Test
    public void guestAccountIsActivatedAndItsSessionRenewedOncePerDay() throws Exception {
        final BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        // A fresh install has no account.
        manager.updateAccount(null);
        assertFalse(manager.isActivated());

        // clearAccount starts getting a new guest. The test then polls until isActivated turns
        // true.
        manager.clearAccount();
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isActivated();
            }
        });
        final Account guest = manager.getAccount();
        // A guest is of type one, and activated without being logged in.
        assertTrue(guest.isTypeOne());
        assertFalse(manager.isLoggedIn());

        // A renewal waits 24 hours after the activation; once that has passed, the session is
        // renewed for the same user.
        AccountPreferences.putLong(RuntimeEnvironment.getApplication(), "key_account_extension_session_last_time", 0L);
        manager.refreshAccount();
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // guest was read before the refresh, so its session is the old value. The wait
                // ends once the manager holds a different one.
                return !guest.session.equals(manager.getAccount().session);
            }
        });
        // The uid must be the same, and the new session must not be empty.
        assertEquals(guest.uid, manager.getAccount().uid);
        assertNotEquals("", manager.getAccount().session);
    }
}
