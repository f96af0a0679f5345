package com.bravadex.tmreader.app;

import android.content.Context;

import com.bravadex.android.permission.PermissionHelper;

/**
 * The app's view of the runtime permissions it cannot start without; the list and the check are
 * those of {@link com.bravadex.android.permission.process.PermissionUtils}.
 */
public class PermissionUtils {

    public static String[] getPermissions() {
        return com.bravadex.android.permission.process.PermissionUtils.getRequiredPermissions();
    }

    public static boolean hasPermissions(Context context) {
        return com.bravadex.android.permission.process.PermissionUtils.getMissingPermissions(context).isEmpty();
    }

    /**
     * Called on each resume: when a required permission was revoked while the app ran, the
     * permission screen asks for it again.
     */
    public static void requestPermissions() {
        Context context = BaseApplication.getAppContext();
        if (!hasPermissions(context)) {
            com.bravadex.tmreader.business.permission.PermissionActivity.start(context);
        }
    }
}
