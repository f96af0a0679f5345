/*
 * Wraps Android runtime permissions. The static checks report which permissions are still denied,
 * and before Android M every permission counts as granted. An instance asks for only the denied
 * subset and keeps the callback. It must then be handed the activity's result through
 * onRequestPermissionsResult, which calls onGranted or onDenied. openAppSettings opens the system
 * details screen for this app.
 */
package com.bravadex.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private PermissionCallback callback;

    public static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean allGranted(Context context, String[] permissions) {
        List<String> deniedPermissions = getDeniedPermissions(context, permissions);
        return deniedPermissions == null || deniedPermissions.isEmpty();
    }

    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        if (permissions == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        // Below M the list stays empty, so allGranted is true; a null array gives null, which
        // allGranted also treats as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!isPermissionGranted(context, permission)) {
                    result.add(permission);
                }
            }
        }
        return result;
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Granted permissions are skipped, and a single denied permission the system would not
        // explain makes the result false. For example, A granted plus B denied with a rationale
        // available gives true.
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)
                && !activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean requestPermissions(Activity activity, final String[] permissions,
                                      final PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        List<String> pendingPermissions = getDeniedPermissions(activity, permissions);
        boolean hasDeniedPermissions = pendingPermissions != null && !pendingPermissions.isEmpty();
        if (hasDeniedPermissions) {
            // The callback is stored only when a request is actually made. Request code 200 is not
            // compared when the result comes back.
            this.callback = callback;
            ActivityCompat.requestPermissions(activity,
                    pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    200);
        }
        return hasDeniedPermissions;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        boolean granted = true;
        // One denial fails the whole request: {GRANTED, DENIED} calls onDenied, and an empty
        // result array counts as granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        if (callback != null) {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from this app's package name makes the details screen open on
        // this app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
