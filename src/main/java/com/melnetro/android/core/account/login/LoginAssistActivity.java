/*
 * Hosts an invisible, animation-free activity that lets a caller borrow an Activity for starting
 * something that returns a result. startLoginAssist launches it and stores the AssistCallback in a
 * static field; onCreate hands the new instance to onAssistAttach, and the first onActivityResult
 * is passed back before the activity finishes. Because the callback is static, each start replaces
 * any callback still pending, and it is cleared on result, on destroy, or through clearCallback.
 */
package com.melnetro.android.core.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LoginAssistActivity extends Activity {
    // Shared between the caller that starts this activity and the instance it creates.
    private static AssistCallback callback;

    public interface AssistCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onAssistAttach(Activity activity);
    }

    public static void startLoginAssist(Context context, AssistCallback assistCallback) {
        Intent intent = new Intent(context, LoginAssistActivity.class);
        // Whether the context is an Activity decides both the extra launch flag and whether the
        // transition can be suppressed.
        boolean isInstance = Activity.class.isInstance(context);
        if (!isInstance) {
            // The flag is added only for a context that is not an Activity, such as the
            // application context.
            intent.addFlags(268435456);
        }
        context.startActivity(intent);
        if (isInstance) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // The callback is stored after startActivity returns, before onCreate of the new instance
        // runs.
        callback = assistCallback;
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (callback != null) {
            callback.onAssistAttach(this);
        } else {
            // With no callback there is nothing to attach to, so the activity closes at once
            // instead of sitting empty.
            finish();
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
            // The callback is cleared after one result so that a later result cannot reach it
            // again.
            clearCallback();
        }
        finish();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        clearCallback();
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public static void clearCallback() {
        callback = null;
    }
}
