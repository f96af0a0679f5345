/*
 * Checks how ApiHelper builds a URL from a service key and a path. The scheme follows the
 * httpsDisabled flag and the server's switchHttps value. The host comes from the asset or from a
 * pushed apiDomains list. Switching the environment drops the pushed hosts.
 */
package com.bravadex.tmreader.common.api;

import static org.junit.Assert.assertEquals;

import com.bravadex.tmreader.common.config.BookMarkLimitConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Hosts come from config/apiDomains.json unless the server pushed its own; the scheme follows the
 * server's https switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    @Test
    public void pushedHostsWinUntilTheEnvironmentChangesAndHttpsFollowsTheSwitch() throws Exception {
        ApiHelper helper = ApiHelper.getInstance();
        // With the flag off and no switch value, the account URL uses https.
        ApiHelper.httpsDisabled = false;
        try {
            assertEquals("https://127.0.0.1:8765/p", helper.getUrl("account", "/p"));
            // A switchHttps value of "2" turns the scheme to http, even with the flag off.
            BookMarkLimitConfig.getInstance().setString("config_key_switchHttps", "2");
            assertEquals("http://127.0.0.1:8765/p", helper.getUrl("account", "/p"));
        } finally {
            // Removes the switch and sets the flag back in finally, so the steps below expect http
            // whether or not the asserts above passed.
            BookMarkLimitConfig.getInstance().removeKey("config_key_switchHttps");
            ApiHelper.httpsDisabled = true;
        }

        // Applies an apiDomains object as a server push would: account gets one host, order gets
        // an empty list.
        new ApiConfigSync().onTimestampAction(null,
                new JSONObject("{\"apiDomains\":{\"account\":[\"books.example.org\"],\"order\":[]}}"));
        assertEquals("http://books.example.org/p", helper.getUrl("account", "/p"));
        // An empty pushed list falls back to the asset.
        assertEquals("http://127.0.0.1:8765/p", helper.getUrl("order", "/p"));

        // Switching to Demo and back to Online drops the pushed hosts, so account resolves to the
        // asset's host again.
        helper.switchEnvironment("Demo");
        helper.switchEnvironment("Online");
        assertEquals("http://127.0.0.1:8765/p", helper.getUrl("account", "/p"));
    }
}
