/*
 * Walks the Taobao login page. login() from source 1 starts LoginActivity. The Taobao button is
 * tried first with the agreement unticked, then with it ticked. The "go on" button then closes the
 * page. Toast texts and the results the listener records show the outcome of each step.
 */
package com.bravadex.tmreader.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Taobao login runs through the sign-in stand-in, which never grants a login: the page shows
 * the failure and hands it to the caller when the user goes on without an account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Reads the text of the latest toast's custom view through its toast_text TextView.
     */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void taobaoLoginFailsAndTheUserGoesOnAsGuest() {
        Application app = RuntimeEnvironment.getApplication();
        // The listener adds each result it gets, so the test can tell both what arrived and how
        // many times.
        final List<Integer> results = new ArrayList<>();
        AccountManagerHolder.getAccountManager().login(app, new LoginOptions.Builder().setFrom(1).build(),
                new OnLoginResultListener() {
                    @Override
                    public void onResult(int loginResult) {
                        results.add(loginResult);
                    }
                });
        // login() starts LoginActivity through the application. Its intent is taken here and used
        // to build the page.
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        // Nothing starts before the agreement is ticked.
        activity.findViewById(R.id.taobao_login).performClick();
        // Idling lets the toast posted by the click show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tips_uncheck_user_agreement), lastToast());

        ((CheckBox) activity.findViewById(R.id.login_agreement_checkbox)).setChecked(true);
        activity.findViewById(R.id.taobao_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed login only shows a toast. No result reaches the listener at this point.
        assertEquals(app.getString(R.string.login_fail), lastToast());
        assertTrue(results.isEmpty());

        // Going on without an account finishes the page and delivers a single FAILED result. The
        // user stays not logged in.
        activity.findViewById(R.id.goto_use).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, results.size());
        assertEquals(OnLoginResultListener.FAILED, (int) results.get(0));
        assertFalse(AccountManagerHolder.getAccountManager().isLoggedIn());
    }
}
