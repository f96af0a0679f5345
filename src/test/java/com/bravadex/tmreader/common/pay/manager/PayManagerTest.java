package com.bravadex.tmreader.common.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * creates a recharge order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    @Test
    public void weChatAndAlipayBothFailWithTheServersMessage() throws Exception {
        PayManager manager = new PayManager(Robolectric.buildActivity(Activity.class).setup().get());
        PayRequest request = new PayRequest();
        request.setUid("guest");
        request.setProductId("1");
        request.setOrderId("6");
        final List<PayResult> results = new ArrayList<>();
        PayCallback callback = new PayCallback() {
            @Override
            public void onResult(PayResult result) {
                results.add(result);
            }
        };

        manager.payByWechat(request, callback);
        awaitResults(results, 1);
        manager.payByAlipay(request, callback);
        awaitResults(results, 2);
        for (PayResult result : results) {
            assertEquals(1, result.getErrorCode());
            assertEquals("payment unavailable", result.getErrorMsg());
        }
    }

    private static void awaitResults(List<PayResult> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }
}
