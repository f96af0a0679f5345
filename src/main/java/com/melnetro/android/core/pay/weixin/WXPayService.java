/*
 * Runs a WeChat payment for a recharge. It builds a default failure PayResult, then chains three
 * tasks: the UI thread shows loading, a worker thread creates the order, and the UI thread hides
 * loading and passes the order result on. An order carrying pay info launches WeChat, and doPay
 * returns without reporting; the final outcome is reported when a ResponseEvent of type 5 reaches
 * onEventMainThread. mResult is shared by all stages, so the order id set while handling the order
 * stays in the result reported later.
 */
package com.melnetro.android.core.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.tmreader.wxapi.WXBaseEntryActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.install.AppInstallChecker;
import com.melnetro.android.core.network.base.ApiResult;
import com.melnetro.android.core.pay.api.PayCallback;
import com.melnetro.android.core.pay.api.PayRequest;
import com.melnetro.android.core.pay.api.PayResult;
import com.melnetro.android.core.pay.core.PayService;
import com.melnetro.android.core.recharge.data.model.RechargeOrder;
import com.melnetro.android.core.recharge.data.source.RechargeDataSourceImpl;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 微信支付封装类<br>
 * 先请求DataSource获取订单信息，然后调用微信进行支付
 */
public class WXPayService extends PayService implements NoProGuard {
    private static final String TAG = "WXPayService";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context mContext;
    private PayResult mResult;
    private Object mTag;

    public WXPayService(PayRequest request, Activity activity) {
        super(request, activity);
    }

    @Override
    public void doPay(PayCallback callback) {
        this.mListener = callback;
        mContext = MelneTroApplication.getAppContext();
        // Starts as a failure with code 1 and the pay_fail text, so every early exit reports a
        // failure without building a new result.
        mResult = new PayResult();
        mResult.setErrorCode(1);
        mResult.setMessage(mContext.getResources().getString(R.string.pay_fail));

        final PayRequest payRequest = getPayServiceRequest();
        final RechargeDataSourceImpl dataSource = new RechargeDataSourceImpl(MelneTroApplication.getAppContext());
        // With no request the default failure is reported at once; a null callback is skipped only
        // on this path.
        if (payRequest == null) {
            if (callback != null) {
                callback.onPayResult(mResult);
            }
            return;
        }

        TaskManager manager = new TaskManager(ThreadUtils.createThreadName("Weixinpay_Service_Thread"));
        // Each task's return value arrives as preValue in the next one, which is why the first
        // task passes its input through unchanged.
        manager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object prePreValue) {
                if (payRequest.needLoading()) {
                    WXPayService.this.showLoading(true);
                }
                return prePreValue;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preValue) {
                return dataSource
                        .createOrder(payRequest.getModeId(),payRequest.getPriceId());
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preValue) {
                if (payRequest.needLoading()) {
                    WXPayService.this.showLoading(false);
                }
                // preValue is whatever createOrder returned on the worker thread.
                ApiResult<RechargeOrder> result = (ApiResult<RechargeOrder>) preValue;
                WXPayService.this.handleOrderResult(result);
                return null;
            }
        }).execute();
    }

    /** 处理订单的结果 */
    private void handleOrderResult(ApiResult<RechargeOrder> result) {
        if (result == null) {
            mListener.onPayResult(mResult);
            return;
        }

        // The server's message replaces the default text, while the code is reset to the generic
        // failure 1.
        mResult.setMessage(result.getErrMsg());
        mResult.setErrorCode(1);

        String errorCode = result.getErrCode();
        // These three server codes become PayResult code 4, which RechargePriceActivity reports as
        // a failure without a toast.
        if (TextUtils.equals("103001", errorCode) || TextUtils.equals("103002", errorCode)
                || TextUtils.equals("103004", errorCode)) {
            mResult.setErrorCode(4);
        } else if (TextUtils.equals("200", errorCode)) {
            // Only a "200" answer with a non-null order and non-empty pay info reaches the launch.
            // A null order or empty pay info falls through and reports failure with the server's
            // message.
            RechargeOrder rechargeOrder = result.getResult();
            if (rechargeOrder != null) {
                String data = rechargeOrder.getPayInfo();
                String orderId = rechargeOrder.getOrderId();
                mResult.setOrderId(orderId);

                if (!TextUtils.isEmpty(data)) {
                    if (!AppInstallChecker.isAppInstalled(mContext)) {
                        ToastUtils.showText(mContext.getResources().getString(R.string.weixin_not_install));
                        mResult.setMessage(mContext.getResources().getString(R.string.weixin_not_install));
                        mListener.onPayResult(mResult);
                        return;
                    }
                    // No callback is made here; the outcome arrives later through
                    // onEventMainThread.
                    new WXPayLauncher().launch(mContext, data, "");
                    return;
                }
            }
        }
        mListener.onPayResult(mResult);
    }

    @Subscribe
    public void onEventMainThread(WXBaseEntryActivity.ResponseEvent event) {
        // Events of any other type are ignored and leave mResult untouched.
        if (event.getType() == 5) {
            WXPayResponse resp = new WXPayResponse(event.getErrorCode());
            resp.setTag(mTag);

            // Codes 0, -1 and 2 are kept as they are, with success, failure or cancel text, and
            // any other code becomes 1. For example, 2 stores the event's message as the cancel
            // text, and RechargePriceActivity then posts a cancelled event.
            int errorCode = resp.getErrorCode();
            if (errorCode == 0) {
                mResult.setErrorCode(0);
                mResult.setMessage(mContext.getResources().getString(R.string.pay_success));
            } else if (errorCode == -1) {
                mResult.setErrorCode(-1);
                mResult.setMessage(mContext.getResources().getString(R.string.pay_fail));
            } else if (errorCode == 2) {
                mResult.setCancelMsg(event.getErrorMsg());
                mResult.setErrorCode(2);
                mResult.setMessage(mContext.getResources().getString(R.string.pay_cancel));
            } else {
                mResult.setErrorCode(1);
                mResult.setMessage(mContext.getResources().getString(R.string.pay_fail));
            }
            mListener.onPayResult(mResult);
        }
    }
}
