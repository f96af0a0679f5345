/*
 * Holds the pay request and host activity shared by the concrete pay services, plus the listener
 * that subclasses set in doPay. It also lazily manages one loading dialog per service, which
 * subclasses toggle with showLoading.
 */
package com.bravadex.tmreader.common.pay.core;

import android.app.Activity;

import com.bravadex.tmreader.common.pay.manager.PayCallback;
import com.bravadex.tmreader.common.pay.manager.PayRequest;
import com.bravadex.tmreader.ui.LoadingDialog;

/**
 * 支付Service基类，封装了一些公共方法
 *
 */
public abstract class BasePayService implements PayService {

    private final PayRequest mPayServiceRequest;

    protected PayCallback mListener;

    private final Activity mActivity;

    private LoadingDialog mLoading;

    protected BasePayService(PayRequest request, Activity activity) {
        mPayServiceRequest = request;
        mActivity = activity;
    }

    protected PayRequest getPayServiceRequest() {
        return mPayServiceRequest;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Does nothing once the activity is null or finishing, so a late hide after the screen closes
     * is skipped. The dialog is created on the first show and reused afterwards.
     */
    public void showLoading(boolean show) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (show) {
            if (mLoading == null) {
                mLoading = new LoadingDialog(mActivity);
            }
            mLoading.show();
        } else if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
