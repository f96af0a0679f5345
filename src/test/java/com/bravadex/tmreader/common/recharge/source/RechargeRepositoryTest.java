/*
 * Calls RechargeRepository directly against the local AppServer with HTTPS off. The test loads the
 * pay modes, loads the prices for the first mode's id, and then asks for an order. Each call
 * returns its parsed result on the test thread before the next one runs.
 */
package com.bravadex.tmreader.common.recharge.source;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.recharge.model.RechargeDefaults;
import com.bravadex.tmreader.common.recharge.model.RechargeModes;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay host of config/apiDomains.json is the replacement server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRepositoryTest {

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    @Test
    public void modesAndPricesLoadButNoOrderIsPaid() {
        RechargeRepository repository = new RechargeRepository(RuntimeEnvironment.getApplication());

        // An empty argument still yields a mode list.
        RechargeModes modes = repository.getPayModes("");
        assertTrue(modes.hasModes());
        String modeId = modes.getModes().get(0).getModeId();
        RechargePrices prices = repository.getItemList(modeId);
        assertTrue(prices.hasPrices());

        // Billing answers unpaid: the order is refused and carries no pay info.
        ApiResult<RechargeDefaults> order = repository.fetchOrder(modeId, "6");
        // Any error code other than "200" passes, and the refused order must carry no result.
        assertNotEquals("200", order.getErrCode());
        assertNull(order.getResult());
    }
}
