/*
 * Tests the buy flow against the local server. BuyAssistActivity is launched from a bare activity
 * with a BuyInfo and the shared listener, and the tests watch its buttons and that listener. The
 * listener records every order result in orders and fails the test on onBuySuccess, since 1002
 * must never count as a completed buy here. Each test starts with a new guest created after the
 * server is up, and its id is kept so the server can be told to grant 1002 to it. The last test
 * works on BuyGuideHelper alone and checks that the guide comes first and login second.
 */
package com.bravadex.tmreader.common.buy.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.common.account.LoginActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The order host of config/apiDomains.json is the replacement server on this machine; it holds
 * the paid book 1002 and answers unpaid unless the test grants the order.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyFlowTest {

    /**
     * Id of the guest created for the current test, used to grant it book 1002 on the server.
     */
    private String userId;
    /**
     * Filled by the listener. It stays empty while an order is unpaid or abandoned.
     */
    private final List<BuyOrderInfo> orders = new ArrayList<>();
    private final BuyListener listener = new BuyListenerAdapter() {
        @Override
        public void onOrderResult(BuyOrderInfo order) {
            orders.add(order);
        }

        @Override
        public void onBuySuccess() {
            fail("1002 is no free book");
        }
    };

    @Before
    public void signInAsGuest() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        userId = TestAccounts.newGuest();
    }

    /**
     * Polls up to 500 times. Each round sleeps 10 ms and advances the main looper by 100 ms, so
     * timers such as the button countdown move on looper time as well as wall time. The final
     * assertTrue fails the test if the condition is still false.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    private BuyAssistActivity openAssist(String bookId) {
        return assist(bookId).get();
    }

    /**
     * The launch needs a live activity to start from. The intent it records is then used to build
     * and set up the assist screen, which is returned as a controller so a test can drive its
     * lifecycle.
     */
    private ActivityController<BuyAssistActivity> assist(String bookId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BuyInfo info = new BuyInfo();
        info.setBookId(bookId);
        // The listener is the field above, so every launch in a test reports into the same orders
        // list.
        BuyAssistActivity.launch(from, info, null, listener, false, "test");
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BuyAssistActivity.class, intent).setup();
    }

    @Test
    public void anUnpaidOrderWaitsOnTheUserAndAGrantedOneIsReported() throws Exception {
        final BuyAssistActivity unpaid = openAssist("1002");
        // Unpaid: the product page is opened and the "bought" button counts down.
        final View bought = unpaid.findViewById(R.id.book_buy_bought);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A disabled bought button means its countdown has begun, the sign that the unpaid
                // path was taken.
                return !bought.isEnabled();
            }
        });
        // A click counts once the double-tap timeout has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Giving up on an unpaid order must close the screen without reporting any order result.
        unpaid.findViewById(R.id.book_buy_not_buy).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unpaid.isFinishing();
            }
        });
        assertTrue(orders.isEmpty());

        // From here the server reports 1002 as paid for this guest, so the second launch reports a
        // paid order without any click.
        AppServer.grantPurchaseForTest(userId, "1002");
        openAssist("1002");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !orders.isEmpty();
            }
        });
        assertEquals("1002", orders.get(0).getBookId());
        assertTrue(orders.get(0).isPaid());
    }

    @Test
    public void aSignedInUserBackUnpaidFromTheProductPageIsOfferedToReadOn() throws Exception {
        // Signs in first so the assist screen runs as a signed-in user.
        TestAccounts.signIn();
        ActivityController<BuyAssistActivity> assist = assist("1002");
        final View bought = assist.get().findViewById(R.id.book_buy_bought);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bought.isEnabled();
            }
        });
        // Back from the product page, unpaid.
        assist.pause().stop().restart().start().resume();
        // After the return, the bought button is hidden and the other button becomes the
        // full-width read-on choice.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bought.getVisibility() == View.GONE;
            }
        });
        TextView readOn = (TextView) assist.get().findViewById(R.id.book_buy_not_buy);
        assertTrue(readOn.isShown());
        // MATCH_PARENT shows the button has taken the whole row left by the hidden bought button.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, readOn.getLayoutParams().width);
        assertEquals(assist.get().getString(R.string.book_buy_continue_read), readOn.getText().toString());
        assertTrue(orders.isEmpty());
    }

    @Test
    public void aGuestFirstSeesTheGuideThenIsAskedToLogIn() {
        // BaseActivity serves as a plain host for the helper.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Leaves aside the permission screen that a first start asks for.
        shadowOf(activity).clearNextStartedActivities();
        BuyGuideHelper helper = new BuyGuideHelper(activity);
        BuyInfo info = new BuyInfo();
        info.setBookId("1002");

        // The first buy by a guest shows the guide and starts no activity.
        helper.buy(info, listener, "test");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Together these asserts require isGuideShowing to be true on the first call after the
        // guide and false on the next one.
        assertTrue(BuyGuideHelper.isGuideShowing());
        assertFalse(BuyGuideHelper.isGuideShowing());

        // A second buy by the same guest goes to login instead of the guide.
        helper.buy(info, listener, "test");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
