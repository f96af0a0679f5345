/*
 * Checks that payByWechat reports a server refusal through its callback. The pay host is the local
 * server, which never creates the order, so exactly one result must arrive, carrying error code 1
 * and the server's message.
 */
package com.bravadex.tmreader.common.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay host of config/apiDomains.json is the replacement server on this machine, which never
 * creates a recharge order. (Alipay runs through the recharge screens: RechargeModeActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    @Test
    public void weChatFailsWithTheServersMessage() throws Exception {
        // PayManager is given a set-up activity as its host.
        PayManager manager = new PayManager(Robolectric.buildActivity(Activity.class).setup().get());
        PayRequest request = new PayRequest();
        // The uid, product and order values only need to reach the server, which refuses every
        // recharge order.
        request.setUid("guest");
        request.setProductId("4");
        request.setOrderId("6");
        final List<PayResult> results = new ArrayList<>();
        PayCallback callback = new PayCallback() {
            @Override
            public void onResult(PayResult result) {
                results.add(result);
            }
        };

        manager.payByWechat(request, callback);
        // Polls up to 500 × 10 ms, idling the main looper so a callback posted there runs. The
        // size check that follows also catches a second call.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getErrorCode());
        assertEquals("payment unavailable", results.get(0).getErrorMsg());
    }
}
