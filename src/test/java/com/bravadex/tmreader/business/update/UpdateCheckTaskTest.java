/*
 * Tests how UpdateManager decides there is a newer version, and how the offer goes on to
 * installation. The first two tests feed a hand-built "update" answer straight into
 * UpdateCheckTask.parseAction and read hasNewVersion. They release the manager first, as after a
 * restart. The third test runs the real check against AppServer, opens the update dialog and
 * confirms both it and the mobile-network prompt. It then waits for an ACTION_VIEW intent with the
 * package-archive type.
 */
package com.bravadex.tmreader.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {

    /**
     * Builds the fields of an update answer and passes them to parseAction. Only appVer changes
     * between calls, and the download url points at 127.0.0.1.
     */
    private static void answer(String appVer) throws Exception {
        new UpdateCheckTask().parseAction("update", new JSONObject().put("updatetime", "1")
                .put("appVer", appVer).put("desc", "").put("url", "http://127.0.0.1/app.apk"));
    }

    @Test
    public void onlyANewerServerVersionCountsAsAnUpdate() throws Exception {
        // Starts from a released UpdateManager, so the version seen below comes only from the
        // answers in this test.
        UpdateManager.release();
        answer("9.0.0.0");
        assertTrue(UpdateManager.getInstance().hasNewVersion());
        // after a restart the version comes from the preferences
        UpdateManager.release();
        assertTrue(UpdateManager.getInstance().hasNewVersion());

        answer("1.0.4.0");
        assertFalse(UpdateManager.getInstance().hasNewVersion());
    }

    /** The app is 1.0.5.0: parts of ten or more are compared as numbers, not carried into the next part. */
    @Test
    public void aVersionWithALargePartIsComparedPartByPart() throws Exception {
        UpdateManager.release();
        answer("1.0.4.120");
        assertFalse(UpdateManager.getInstance().hasNewVersion());
        answer("1.0.10.0");
        assertTrue(UpdateManager.getInstance().hasNewVersion());
    }

    /** The server's newer version shows the update dialog; its package is downloaded and handed to the installer. */
    @Test
    public void theServersUpdateIsOfferedAndItsPackageReachesTheInstaller() throws Exception {
        // This test needs the server, so it turns HTTPS off and starts AppServer itself. The two
        // answer-based tests above do neither.
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        UpdateManager.release();
        // A one-element array lets the anonymous callback set a flag the test can read. await
        // pumps the looper until onComplete has run.
        final boolean[] checked = {false};
        UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
            @Override
            public void onComplete() {
                checked[0] = true;
            }
        });
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checked[0];
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // tryInstall must report that it showed the offer. The dialog's message must then start
        // with the server's version, 1.0.6.0.
        assertTrue(UpdateManager.getInstance().tryInstall(activity, false));
        TextView desc = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(desc.getText().toString().startsWith("Version 1.0.6.0"));
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
        // Idles the looper so the dialog is laid out before its sizes are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // the window ends under Cancel/OK (and the content's padding), not at 80 % of the screen
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().getHeight() < ((View) ok.getParent()).getBottom() + 60);
        // Confirming the dialog starts the download path. On a mobile network this first raises
        // the prompt confirmed below.
        ok.performClick();

        // on a mobile network the user confirms the download
        ShadowDialog.getLatestDialog().findViewById(com.melnetro.android.lib.R.id.dialogRightBtn).performClick();

        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] install = {null};
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // (the permission screen, whose permissions this test doesn't grant, comes first)
                Intent next = shadowOf(app).getNextStartedActivity();
                // Each call takes one started activity off the queue. Only an ACTION_VIEW intent
                // is kept, and once found it is not replaced.
                install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
                return install[0] != null;
            }
        });
        // The install intent must carry the MIME type of an Android package.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
