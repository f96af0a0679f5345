/*
 * Bridge Activity for logins whose SDK needs an Activity. start launches it and parks the callback
 * in a static field. onCreate hands the new instance to that callback, and onActivityResult
 * forwards the result, clears the callback and finishes. The static field is the only link between
 * the caller and the instance the system creates, so a second start replaces the parked callback.
 */
package com.bravadex.tmreader.common.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 登录辅助类，用于辅助那些登录需要获得Activity的参数的登录，例如QQ登录
 */
public class LoginAssistActivity extends Activity {

    private static Callback pendingCallback;

    public static void start(Context context, Callback callback) {
        Intent intent = new Intent(context, LoginAssistActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; an Activity
        // context instead has its transition animation suppressed with
        // overridePendingTransition(0, 0).
        boolean appInForeground = Activity.class.isInstance(context);
        if (!appInForeground) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (appInForeground) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        pendingCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pendingCallback != null) {
            pendingCallback.onAttached(this);
        } else {
            // With no parked callback there is nothing to drive, so the activity closes at once.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingCallback != null) {
            pendingCallback.onActivityResult(requestCode, resultCode, data);
            clearPendingCallback();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here drops the static reference, so the callback and whatever it captures are
        // not kept after the activity goes away.
        clearPendingCallback();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public static void clearPendingCallback() {
        pendingCallback = null;
    }

    public interface Callback {
        public void onAttached(Activity LoginAssistant);

        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
