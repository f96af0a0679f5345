/*
 * An activity base that runs a runtime-permission flow and enforces a fixed set of required
 * permissions. While checkEnabled is true, onCreate and onResume relaunch the app if any
 * permission listed by PermissionUtils is still denied. requestPermissions records the denied
 * subset and lets the flowCallback show a rationale first, then asks through one shared
 * PermissionHelper. A result is accepted only while permissionState is TYPE_REQUESTING. A grant
 * ends in TYPE_ALLOW, and a denial gives the flowCallback a click listener. While the state is
 * TYPE_DENY, every resume or focus gain re-checks the pending permissions. The state and the
 * pending list survive recreation through the saved bundle.
 */
package com.bravadex.android.permission.process;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.bravadex.android.permission.PermissionCallback;
import com.bravadex.android.permission.PermissionHelper;

import java.util.List;

public class PermissionApplyActivity extends Activity {

    private boolean checkEnabled = true; // 动态申请是否开启内部检查
    private boolean restartPending = false; // 是否已触发重新启动
    /**
     * Read only by the negative-click handler; while it is false, a negative click never asks
     * again.
     */
    private boolean canRequestAgain = false; // 拒绝后是否可以再次请求动态申请的权限

    private PermissionHelper helper;

    private PermissionFlowCallback flowCallback;

    /**
     * Starts at TYPE_ALLOW, so results that arrive before any request are dropped; only TYPE_DENY
     * makes recheckPermissions act.
     */
    private int permissionState = TYPE_ALLOW;
    private static final int TYPE_REQUESTING = 0;
    private static final int TYPE_DENY = 1;
    private static final int TYPE_ALLOW = 2;
    /**
     * Starts as an empty array, not null, so a recheck or a save works before any request;
     * allGranted on it is true.
     */
    private String[] pendingPermissions = new String[0];
    private boolean resultCheckEnabled = true; // 动态申请回调result是否开启内部检查

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isCheckEnabled()) {
            final List<String> missingPermissions = PermissionUtils.getMissingPermissions(this);
            if (missingPermissions != null && !missingPermissions.isEmpty()) {
                restartPending = true;
                // restartApp ends the process with System.exit, so nothing after this call runs.
                PermissionUtils.restartApp(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isCheckEnabled()) {
            final List<String> missingPermissions = PermissionUtils.getMissingPermissions(this);
            if (missingPermissions != null && !missingPermissions.isEmpty()) {
                restartPending = true;
                PermissionUtils.restartApp(this);
            }
        }

        // Runs after the required-permission check, so while the state is TYPE_DENY the pending
        // set is re-evaluated each time the activity returns.
        recheckPermissions();
    }

    /**
     * A single lazily created helper is reused because it holds the callback between the request
     * and onRequestPermissionsResult; a new helper would have no callback to call.
     */
    private PermissionHelper getHelper() {
        if (helper == null) {
            helper = new PermissionHelper();
        }
        return helper;
    }

    public void setFlowCallback(PermissionFlowCallback callback) {
        flowCallback = callback;
    }

    public void setCanRequestAgain(boolean enabled) {
        canRequestAgain = enabled;
    }

    public boolean isCanRequestAgain() {
        return canRequestAgain;
    }

    public void setCheckEnabled(boolean enabled) {
        checkEnabled = enabled;
    }

    private boolean isCheckEnabled() {
        return checkEnabled;
    }

    private boolean isResultCheckEnabled() {
        return resultCheckEnabled;
    }

    public boolean requestPermissions(final String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (permissions == null || permissions.length == 0) {
            return false;
        }

        // Only permissions that are still denied are requested. If all are already granted,
        // nothing changes and the method returns false, as it also does below M or for a null or
        // empty array.
        final List<String> missingPermissions = PermissionHelper.getDeniedPermissions(this, permissions);
        final boolean hasDeniedPermissions = missingPermissions != null && !missingPermissions.isEmpty();
        if (hasDeniedPermissions) {
            permissionState = PermissionApplyActivity.TYPE_REQUESTING; // 设置许可申请的状态
            pendingPermissions = missingPermissions.toArray(new String[missingPermissions.size()]);

            // If the flowCallback shows a rationale, the request waits for its DismissListener;
            // otherwise the request is made at once.
            final boolean show = flowCallback != null && flowCallback.showRationale(new DismissListener() {
                @Override
                public void onDismiss() {
                    requestPermission();
                }
            });
            if (!show) { // 没有显示dialog时直接申请
                requestPermission();
            }
        }
        return hasDeniedPermissions;
    }

    /**
     * The whole pending array is passed, and the helper filters it again; if everything has since
     * been granted, no request is made and no callback fires.
     */
    private void requestPermission() {
        getHelper().requestPermissions(this, pendingPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                onPermissionsGranted();
            }

            @Override
            public void onDenied() {
                onPermissionsDenied();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only while a request from this flow is open; the request code is
        // not compared.
        if (permissionState != TYPE_REQUESTING) {
            return;
        }
        getHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void recheckPermissions() {
        if (!isResultCheckEnabled()) {
            return;
        }
        // Only TYPE_DENY triggers work: if the pending permissions have since been granted, the
        // flow takes the granted path, and otherwise the denial path runs again.
        if (TYPE_DENY == permissionState) {
            if (PermissionHelper.allGranted(this, pendingPermissions)) {
                onPermissionsGranted();
            } else {
                onPermissionsDenied();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            recheckPermissions();
        }
    }

    /**
     * Closes any dialog before reporting, then resets to TYPE_ALLOW so that later results and
     * rechecks are ignored until the next request.
     */
    private void onPermissionsGranted() {
        if (flowCallback != null) {
            flowCallback.dismissDialog();
            flowCallback.onPermissionGranted();
        }
        permissionState = TYPE_ALLOW;
    }

    /**
     * Shows no dialog itself; it only installs the click handlers, and skips that while a dialog
     * is showing so the current handlers stay. Without a flowCallback, a denial leaves the state
     * unchanged.
     */
    private void onPermissionsDenied() {
        if (flowCallback == null) {
            return;
        }
        if (flowCallback != null && !flowCallback.isDialogShowing()) {
            flowCallback.setDialogListener(new DialogClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // Sets TYPE_ALLOW before notifying, so later resumes do not re-check the
                    // pending permissions.
                    permissionState = TYPE_ALLOW;

                    flowCallback.dismissDialog();

                    flowCallback.onRationaleAccepted();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    flowCallback.dismissDialog();
                    // Asking again needs canRequestAgain and a true shouldShowRationale for every
                    // permission that is still denied; otherwise the flow ends in TYPE_DENY.
                    if (isCanRequestAgain()) {
                        if (PermissionHelper.shouldShowRationale(PermissionApplyActivity.this, pendingPermissions)) {
                            requestPermission();
                            return;
                        }
                    }

                    permissionState = TYPE_DENY;

                    flowCallback.onRationaleRejected();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Closes the flowCallback's dialog before the activity is torn down.
        if (flowCallback != null)
            flowCallback.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity continues the flow; without it, a result that arrives
        // after recreation would be dropped as not TYPE_REQUESTING.
        outState.putInt("DynamicPermissonType", permissionState); // 保存当前的表示类型
        outState.putStringArray("DynamicPermissonPending", pendingPermissions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key restores TYPE_ALLOW, and a missing array keeps the empty default rather
        // than null.
        permissionState = savedInstanceState.getInt("DynamicPermissonType", TYPE_ALLOW); // 默认是允许申请权限
        final String[] savedPending = savedInstanceState.getStringArray("DynamicPermissonPending");
        if (savedPending != null) {
            pendingPermissions = savedPending;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
