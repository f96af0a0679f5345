/*
 * UI hooks that PermissionApplyActivity calls during the flow. showRationale comes before a
 * request, which is made on dismiss or at once if it returns false. setDialogListener follows a
 * denial. dismissDialog runs on a grant, on button clicks and on destroy.
 */
package com.bravadex.android.permission.process;

public interface PermissionFlowCallback {

    /**
     * 设置dialog事件的响应
     */
    void setDialogListener(DialogClickListener listener);

    /**
     * 显示dialog，在dialog消失后回调onDismissListener
     *
     * @return 是否显示dilog
     */
    boolean showRationale(DismissListener onDismissListener);

    /**
     * 动态权限 已申请
     */
    void onPermissionGranted();

    /**
     * 取消dialog的显示
     */
    void dismissDialog();

    /**
     * dialog是否正在显示
     */
    boolean isDialogShowing();

    /**
     * 原理申请 已批准
     */
    void onRationaleAccepted();

    /**
     * 原理申请 已拒绝
     */
    void onRationaleRejected();
}
