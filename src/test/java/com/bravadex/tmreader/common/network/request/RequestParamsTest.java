/*
 * Checks request signing against the local server, which verifies every sign. With encryption off,
 * a signed request goes out plain with encryptType -1 and is accepted. With encryption on,
 * encryptType is 2, and a sign changed by one character is refused with code 999. The server's
 * message for that refusal is shown in a toast.
 */
package com.bravadex.tmreader.common.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.melnetro.android.main.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The account host of config/apiDomains.json is the replacement server on this machine, which
 * checks each request's sign.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    /**
     * Starts from a single current timestamp and lets buildRequestParams add the sign and
     * encryptType, using the sign key for index 2.
     */
    private static HashMap<String, String> signed() {
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        return RequestParams.buildRequestParams(params, SignConstants.getSignKey(2));
    }

    @Test
    public void plainParamsAreAnsweredPlainAndATamperedSignIsToastedAsRefused() throws Exception {
        String url = APIConstants.getAccountGenerateUrl();
        // Encryption is a global setting. The finally turns it back on, so the tampered case and
        // later tests run with it enabled.
        RequestParams.setEncryptEnabled(false);
        try {
            HashMap<String, String> plain = signed();
            assertEquals("-1", plain.get("encryptType"));
            StringResponseInfo answer = StringLoader.loadStringWithParams(url, plain);
            assertTrue(answer.isSuccess());
            // A non-empty tsid shows the server accepted the sign and answered with data.
            assertFalse(new JSONObject(answer.getData()).optString("tsid").isEmpty());
        } finally {
            RequestParams.setEncryptEnabled(true);
        }

        HashMap<String, String> tampered = signed();
        assertEquals("2", tampered.get("encryptType"));
        // Appending one character keeps the request well formed but makes the sign wrong.
        tampered.put("sign", tampered.get("sign") + "0");
        StringResponseInfo refused = StringLoader.loadStringWithParams(url, tampered);
        assertEquals("999", refused.getCode());
        assertFalse(refused.isSuccess());
        // The toast is posted to the main looper, so the looper must be idled before the latest
        // toast is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view, so its text is read from the toast_text view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(refused.getMessage(), toast.getText().toString());
    }
}
