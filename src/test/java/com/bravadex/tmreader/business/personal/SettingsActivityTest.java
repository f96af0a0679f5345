/*
 * Signs a guest in against AppServer, starts SettingsActivity, and checks that the logout button
 * is shown with the logout string. It also checks that clicking the button opens a dialog that is
 * showing.
 */
package com.bravadex.tmreader.business.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aSignedInUserSeesTheLogoutButtonAndItAsksFirst() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        // Signed in before the activity is built, since the button is checked as a signed-in user
        // sees it.
        TestAccounts.signIn();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Advances the main looper's clock by one second so delayed work runs before the button is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView logout = (TextView) settings.findViewById(R.id.logout_btn);
        // isShown needs the button and all its ancestors to be visible, not the button alone.
        assertTrue(logout.isShown());
        assertEquals(settings.getString(R.string.logout), logout.getText().toString());

        logout.performClick();
        // The latest dialog is the one the click opened; the test only checks that it is on
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
