/*
 * Runs the runtime-permission request screen on top of PermissionApplyActivity, handing the base
 * class an anonymous PermissionFlowCallback that supplies its dialog and its outcomes. onCreate
 * configures the base flags, shows the splash layout and calls requestPermission, which registers
 * the callback before asking for the permissions from PermissionUtils. The callback lazily builds
 * one AlertDialog and reuses it, forwarding button presses to the DialogClickListener the base
 * class passes in. A grant finishes this screen and starts SplashActivity; the two rationale
 * outcomes either kill the process or open the app's system settings page.
 */
package com.bravadex.tmreader.business.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.bravadex.android.permission.PermissionHelper;
import com.bravadex.android.permission.process.DialogClickListener;
import com.bravadex.android.permission.process.DismissListener;
import com.bravadex.android.permission.process.PermissionApplyActivity;
import com.bravadex.android.permission.process.PermissionFlowCallback;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.PermissionUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.splash.SplashActivity;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.melnetro.android.main.R;

public class PermissionActivity extends PermissionApplyActivity {
    /**
     * The dialog field lives inside this callback, so showDialog, dismissDialog and
     * isDialogShowing all see the same instance for the life of the activity.
     */
    private PermissionFlowCallback permissionHandler = new PermissionFlowCallback() {

        private AlertDialog dialog;

        @Override
        public boolean showRationale(DismissListener dismissListener) {
            // No rationale UI is shown: the listener is dismissed at once and true is returned.
            dismissListener.onDismiss();
            return true;
        }

        @Override
        public void onPermissionGranted() {
            // A grant ends this screen and launches the splash activity through
            // onPermissionDenied.
            PermissionActivity.this.onPermissionDenied();
        }

        @Override
        public void setDialogListener(final DialogClickListener dialogListener) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Only BUTTON_POSITIVE goes to onPositiveClick; every other button value,
                    // including the negative button, goes to onNegativeClick.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialogListener.onPositiveClick(dialogInterface, which);
                    } else {
                        dialogListener.onNegativeClick(dialogInterface, which);
                    }
                }
            };
            // The dialog is built once and shown again on later calls, so the first listener
            // passed in stays wired to its buttons.
            if (dialog == null) {
                CharSequence title = getString(R.string.permission_dialog_title);
                SpannableString spannableString = new SpannableString(title);
                // The true flag makes 18 a dip size, and both spans cover the whole title from
                // index 0 to its length.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
                spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog = new AlertDialog.DialogBuilder(PermissionActivity.this)
                        .setTitleVisible(true)
                        .setTitle(spannableString)
                        .setMessage(R.string.permission_dialog_jump_setting)
                        .setPositiveButton(R.string.permission_dialog_agree, clickListener)
                        .setNegativeButton(R.string.permission_dialog_quit, clickListener)
                        .setDismissOnClick(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            } else {
                dialog.show();
            }
        }

        @Override
        public void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public boolean isDialogShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override
        public void onRationaleAccepted() {
            finish();
            // After finishing, the whole process is terminated, not just this activity.
            System.exit(0);
        }

        @Override
        public void onRationaleRejected() {
            PermissionHelper.openAppSettings(PermissionActivity.this);
        }
    };

    /**
     * Static entry point: builds an explicit intent for this activity and starts it from any
     * context via ActivityUtils.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        ActivityUtils.startActivityFromContext(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so they are already in place when the base
        // class's onCreate runs.
        setCheckEnabled(false);
        setCanRequestAgain(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_splash);
        requestPermission();
    }

    public void requestPermission() {
        // The callback must be set before requestPermissions so the flow has its dialog and result
        // hooks ready.
        setFlowCallback(permissionHandler);
        String[] permission = PermissionUtils.getPermissions();
        requestPermissions(permission);
    }

    public void onPermissionDenied() {
        finish();
        // Uses the application instance, not this activity, as the context, because this activity
        // has just called finish.
        launchSplash(MelneTroApplication.getInstance());
    }

    private void launchSplash(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent look like a launcher start of
        // SplashActivity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionNone();
    }

}
