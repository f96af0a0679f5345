/*
 * Receives the outcome of a permission request: granted or denied.
 */
package com.bravadex.android.permission;

public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
