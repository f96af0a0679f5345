/*
 * Follows what happens when the server refuses a signed-in account's session. A refresh through
 * AccountSync starts AccountInvalidTipActivity, and the left button of its dialog logs out. The
 * test then waits until the manager holds a type-one guest with a new uid. Finally it checks that
 * the tip screen starts MainActivity and finishes.
 */
package com.bravadex.tmreader.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import appserver.AppServer;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.ui.AccountInvalidTipActivity;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The account host of config/apiDomains.json is the replacement server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    /**
     * Runs before each test: turns HTTPS off and starts AppServer, so the refresh reaches a
     * server.
     */
    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }


    @Test
    public void aSessionTheServerRefusesOpensTheTipWhoseLogoutBringsBackAGuest() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final BaseAccountManager manager = AccountManagerHolder.getAccountManager();
        // A signed-in account whose session the server does not know (code 103001).
        manager.updateAccount(new Account.AccountBuilder().setType(2).setUid("u-stale").setSession("stale").build());

        // Sends the refresh for the stale account, with no callback.
        AccountSync.getInstance().refreshAccount(null);
        final Intent[] tip = new Intent[1];
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps the first started activity once seen, since each further call would take
                // the next one off the queue.
                tip[0] = tip[0] != null ? tip[0] : shadowOf(app).getNextStartedActivity();
                return tip[0] != null;
            }
        });
        assertEquals(AccountInvalidTipActivity.class.getName(), tip[0].getComponent().getClassName());

        // Keeps the controller so the activity can be destroyed at the end.
        ActivityController<AccountInvalidTipActivity> controller =
                Robolectric.buildActivity(AccountInvalidTipActivity.class, tip[0]).setup();
        AccountInvalidTipActivity activity = controller.get();
        // The left button logs out. The test then waits until a type-one guest takes the stale
        // account's place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getAccount().isTypeOne();
            }
        });
        // The new guest must be a different user, not the stale one.
        assertNotEquals("u-stale", manager.getAccount().uid);
        // After the logout, the tip screen must move on to the home and close itself.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
