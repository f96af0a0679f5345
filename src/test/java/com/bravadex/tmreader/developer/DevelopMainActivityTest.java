package com.bravadex.tmreader.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.flutter.container.FlutterEngineHolder;
import com.bravadex.tmreader.reader.activity.ReaderVoiceTest;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import io.flutter.plugin.common.JvmMessenger;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class DevelopMainActivityTest {

    /**
     * Me → developer tools → "API环境": the nine rows are taller than the dialog's 80 % cap, so the
     * list scrolls; its last row, scrolled to and tapped, is tried (no server answers for it here,
     * so the app goes back to Online and says so).
     */
    @Test
    public void theApiListsLastRowIsReachedAndPicked() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
        JvmMessenger home = FlutterEngineHolder.getInstance().getNativeView();
        home.dispatch("com.bravadex.tmreader/channelRegister", new MethodCall("register",
                Collections.singletonMap("channelName", "com.bravadex.tmreader/personal")), null);
        home.dispatch("com.bravadex.tmreader/personal", new MethodCall("openDebugMode", null), null);
        Intent tools = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity developer = Robolectric.buildActivity(DevelopMainActivity.class, tools).setup().get();
        View window = developer.getWindow().getDecorView();
        // to the "功能" page (a tap on its tab starts a smooth page scroll, which needs drawing,
        // and nothing draws here)
        View page = shown(window, "API环境");
        while (!(page instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        ((ViewPager) page).setCurrentItem(1, false);
        ReaderVoiceTest.tapOn(window, shown(window, "API环境"));

        Dialog choice = null; // (the home's update dialog may show too)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            choice = dialog.findViewById(R.id.btn_confirm) == null ? dialog : choice;
        }
        View list = choice.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // a slow drag up the list (that stops before it lifts, so no fling is left running)
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 260; y >= 20; y -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View last = shown(list, "Daily6(PreC Dev)");
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(at[1] + last.getHeight() <= list.getHeight());
        ReaderVoiceTest.tapOn(list, last);

        assertFalse(choice.isShowing());
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && "API环境：切换失败".equals(((TextView) ShadowToast
                        .getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
            }
        });
        assertEquals("Online", ApiHelper.getInstance().getEnvironment());
    }

    /** The shown view whose text is exactly this. */
    private static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError(text + " is not shown");
    }
}
