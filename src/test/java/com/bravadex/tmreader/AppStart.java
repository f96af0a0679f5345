/*
 * Walks the app's start-up screens on the host. Each pass builds the activity named by the current
 * intent, idles the main looper and saves a picture of it. It then ends at MainActivity, or grants
 * the requested permissions, or taps the intro's skip button, and takes the next activity that
 * screen starts as the new intent. The screens field caps the walk at ten and numbers the
 * pictures. If nothing further starts, or ten screens pass without MainActivity, the test fails
 * with an AssertionError.
 */
package com.bravadex.tmreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import appserver.AppServer;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.permission.PermissionActivity;
import com.bravadex.tmreader.business.splash.introduction.IntroductionVideoActivity;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (host side only): starts the replacement server, launches the manifest's
 * launcher intent as a user's tap would, grants the permissions on the permission screen, skips
 * the intro, follows the app to its home, prints each screen and saves a picture of each under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screens;

    @Test
    public void start() throws Exception {
        // Set before the server starts and before the first screen is built.
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent gets an explicit component so getComponent() inside the loop is
        // non-null.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        while (intent != null && screens < 10) {
            // Loaded by class name; a component that is not an Activity throws ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The intro's skip button shows after 3 s.
            idle(activity instanceof IntroductionVideoActivity ? Duration.ofMillis(3500) : Duration.ofMillis(500));
            show(activity);
            if (activity instanceof MainActivity) {
                // Reaching the home screen ends the test successfully.
                return;
            }
            if (activity instanceof PermissionActivity) {
                grantRequestedPermissions(activity);
            } else if (activity instanceof IntroductionVideoActivity) {
                activity.findViewById(R.id.introduction_page_button).performClick();
            }
            intent = awaitNext(activity);
        }
        throw new AssertionError("the home was not reached");
    }

    private static void grantRequestedPermissions(Activity activity) {
        // The screen must already have requested permissions, otherwise request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        // Answers with the same request code and every permission marked granted, as the system
        // callback would after the user agrees.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The last activity of the app started once the current screen moves on (the permission
     * request's own screen is the host's).
     */
    private static Intent awaitNext(Activity activity) throws InterruptedException {
        // Up to 100 rounds of 500 ms of looper time plus a 20 ms real sleep, waiting for the first
        // started intent.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        Intent last = null;
        // Drains every started intent and keeps the last one with a component; intents without
        // one, such as the permission request's, are skipped. A null result ends the loop.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                last = next;
            }
        }
        return last;
    }

    private void show(Activity activity) throws Exception {
        screens++;
        // The counter is zero-padded, so names such as 03-MainActivity sort in visit order.
        String name = String.format("%02d-%s", screens, activity.getClass().getSimpleName());
        System.out.println("screen " + name);
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured decor view still gives a 1×1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Resolved against the working directory; mkdirs does nothing when the directory already
        // exists.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
