/*
 * Robolectric tests that drive the recharge flow against the local AppServer with HTTPS off. Each
 * test starts from a guest account, has RechargeManager launch the mode screen from a blank
 * activity, and builds every started screen by hand from its intent. One test checks that a
 * guest's mode screen asks for a login and finishes when the login screen is backed out of. The
 * other signs in, waits for modes and then prices to load, and expects a price tap to end in a
 * failure toast while the price screen stays open.
 */
package com.bravadex.tmreader.common.recharge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.common.account.LoginActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.recharge.core.RechargeManager;
import com.melnetro.android.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The recharge screens: the mode screen checks the login first (a guest is not signed in); its
 * modes and prices come from the replacement server on this machine, which never creates an order.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeModeActivityTest {

    @Before
    public void signInAsGuest() throws Exception {
        // Set before the server starts and before the guest account is made, so every request from
        // setup onward already sees the flag.
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
    }

    /** The next screen of the given type that the activity started (a first start also asks for permissions). */
    private static Intent started(Activity activity, Class<?> type) {
        // Drains the shadow's queue of started intents and skips any for another screen; a skipped
        // intent is consumed and lost to later calls, and null comes back if nothing matches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each sleeping 10 ms of real time for background threads and then
        // advancing the main looper by 100 ms of virtual time, so it gives up after about 5 s; the
        // final check turns a timeout into an assertion failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    private static RechargeModeActivity startRecharge() {
        // A bare activity serves as the launcher, and the mode screen is built from whatever
        // intent it started next, so startRecharge must start that screen first.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeManager.getInstance().startRecharge(from, null);
        return Robolectric.buildActivity(RechargeModeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void withoutALoginTheRechargeScreenClosesUnloaded() {
        RechargeModeActivity recharge = startRecharge();
        // For a guest the screen defers its content, so the mode view is never inflated.
        assertTrue(recharge.isLoginRequired());
        assertNull(recharge.findViewById(R.id.recharge_mode_view));

        // Backing out of the login screen and draining the looper must leave the waiting mode
        // screen finishing.
        Robolectric.buildActivity(LoginActivity.class, started(recharge, LoginActivity.class)).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void aSignedInUsersPaymentIsRefusedAndToastedAsFailed() throws Exception {
        // Signs in before the screen is created, so the login check passes and the mode list
        // loads.
        TestAccounts.signIn();

        RechargeModeActivity modes = startRecharge();
        final GridView modeGrid = (GridView) modes.findViewById(R.id.recharge_mode_gridview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modeGrid.getAdapter() != null && !modeGrid.getAdapter().isEmpty();
            }
        });
        // A click counts once the double-tap timeout has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicks position 0 with no view and id 0, and expects the server's first mode, id "1", to
        // be passed on.
        modeGrid.performItemClick(null, 0, 0);
        Intent priceIntent = started(modes, RechargePriceActivity.class);
        assertEquals("1", priceIntent.getStringExtra("modeId"));

        final RechargePriceActivity prices = Robolectric.buildActivity(RechargePriceActivity.class, priceIntent).setup().get();
        final GridView priceGrid = (GridView) prices.findViewById(R.id.recharge_price_gridview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly three prices, the number the local server lists for that mode.
                return priceGrid.getAdapter() != null && priceGrid.getAdapter().getCount() == 3;
            }
        });
        priceGrid.performItemClick(null, 0, 0);
        // Taken from resources so the comparison follows the app's own failure text, which the
        // custom toast shows in R.id.toast_text.
        final String failed = prices.getString(R.string.recharge_fail);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && failed.equals(((TextView) ShadowToast.getLatestToast()
                        .getView().findViewById(R.id.toast_text)).getText().toString());
            }
        });
        assertFalse(prices.isFinishing());
    }
}
