/*
 * Checks that Nav sends an app URL with the melnetro scheme to the activity the manifest declares
 * for it, and that a URL no activity matches starts nothing.
 */
package com.bravadex.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NavTest {

    @Test
    public void appUrlOpensTheActivityDeclaredForItAndUnknownUrlsOpenNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, an intent no activity takes fails to start
        Shadows.shadowOf(app).checkActivities(true);

        // toUri returns true here, and the recorded intent names the scan activity explicitly.
        assertTrue(Nav.from(app).toUri("melnetro://openapp/qrcode/scan"));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.bravadex.tmreader.qrcode.QrcodeScanActivity", started.getComponent().getClassName());

        Nav.from(app).toUri("melnetro://openapp/no/such/page");
        // With activity checking on, the unmatched intent is never recorded, so the queue is
        // empty; toUri's return value is not asserted for it.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
