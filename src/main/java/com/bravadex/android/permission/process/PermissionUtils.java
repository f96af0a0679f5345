/*
 * Holds the three permissions the app requires and reports which of them are still denied, which
 * before Android M is an empty list. restartApp relaunches the app from its launch intent with
 * FLAG_ACTIVITY_CLEAR_TOP and then ends the process, so it returns only for a null context.
 */
package com.bravadex.android.permission.process;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bravadex.android.permission.PermissionHelper;

import java.util.List;

public class PermissionUtils {

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String[] getRequiredPermissions()
    {
        return REQUIRED_PERMISSIONS;
    }

    public static List<String> getMissingPermissions(Context context) {
        return PermissionHelper.getDeniedPermissions(context, getRequiredPermissions());
    }

    public static void restartApp(final Context context) {
        if (context == null) {
            return;
        }
        final PackageManager pm = context.getPackageManager();
        final Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The exit comes right after the new launch starts, so callers must expect no code after
        // restartApp to run.
        System.exit(0);
    }
}
