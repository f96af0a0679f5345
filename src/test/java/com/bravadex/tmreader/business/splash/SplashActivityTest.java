/*
 * Drives app start-up through Robolectric against the AppServer on this machine. Each test fires
 * the launcher intent and checks which screen the splash hands over to. With the permissions
 * granted and the intro marked as seen, it leads to MainActivity, whose tabs, guest activation and
 * back-key toast are checked. With the intro unseen, it leads to IntroductionVideoActivity. With
 * nothing granted, it leads to PermissionActivity, whose denial dialog is then worked through. In
 * the granted cases the hand-over follows background work, so those tests wait with
 * awaitNextActivity.
 */
package com.bravadex.tmreader.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.permission.PermissionActivity;
import com.bravadex.tmreader.business.splash.introduction.IntroductionVideoActivity;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The start: the launcher intent on SplashActivity, as a user's tap on the icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs before each test. It turns HTTPS off in ApiHelper and starts AppServer, so the start-up
     * requests, such as the one for the guest account, get answers.
     */
    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    /**
     * Builds ACTION_MAIN with CATEGORY_LAUNCHER, aimed at SplashActivity, just as the home
     * screen's icon would send it.
     */
    private static Intent launcherIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    /**
     * Grants the phone-state and storage permissions on the shadow application. Without them the
     * splash goes to PermissionActivity instead, as the last test shows.
     */
    private static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper (and waits for the work threads) until the activity starts another one.
     */
    private static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // Runs at most 100 rounds of 500 ms of looper time plus a 20 ms real sleep, so up to 50 s
        // of simulated time. peek leaves the intent in place, so the get below can still take it.
        // If nothing starts, the result is null.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchEndsOnTheHomeWithItsTabBar() throws Exception {
        grantPermissions();
        // Marks the intro as seen, so the splash skips IntroductionVideoActivity.
        VersionStore.getInstance().setAppIntroductionShown(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        Intent next = awaitNextActivity(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands over.
        assertTrue(splash.isFinishing());

        // Starts MainActivity with the very intent the splash sent. Then 3 s of looper time pass,
        // so the home's delayed work runs before its views are checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each of the four tab ids, and the content container below, must be present in the home's
        // layout.
        for (int tab : new int[]{R.id.tab_id_bookshelf, R.id.tab_id_bookstore, R.id.tab_id_ranklist, R.id.tab_id_personal}) {
            assertNotNull(main.findViewById(tab));
        }
        assertNotNull(main.findViewById(R.id.home_tab_content));

        // The start got a guest account from the server.
        assertTrue(AccountManagerHolder.getAccountManager().isActivated());
        // Back asks before it exits (the home has been up for a while).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Counts the toasts before the key press, so the check below sees exactly one new one.
        int toasts = ShadowToast.shownToastCount();
        // onKeyUp must report the back key as handled. The press adds one toast and leaves the
        // activity running.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstLaunchShowsTheIntro() throws Exception {
        grantPermissions();
        // With the intro flag cleared, the splash goes to IntroductionVideoActivity instead of the
        // home.
        VersionStore.getInstance().setAppIntroductionShown(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        Intent next = awaitNextActivity(splash);
        assertEquals(IntroductionVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsTheLaunchAsksForThem() throws Exception {
        // No permissions are granted in this test, so the splash's permission check fails.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Read at once, without awaitNextActivity: the hand-over to PermissionActivity has already
        // happened during setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Denied, the permission screen's dialog offers the settings; its other button quits.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // Takes the request PermissionActivity made when it started and answers every permission
        // in it as denied. This is what brings up the dialog checked below.
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quit", ((TextView) dialog.findViewById(R.id.dialogRightBtn)).getText().toString());
        TextView settings = dialog.findViewById(R.id.dialogLeftBtn);
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        // Clicking Settings must start the system's app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permission).getNextStartedActivity().getAction());
    }
}
