/*
 * Runs an Alipay payment for a PayRequest: it fetches the order from RechargeRepository, maps the
 * server reply and the Alipay outcome onto a manager PayResult, and reports it through the
 * PayCallback. A TaskManager chain alternates UI and worker threads, and each task's return value
 * becomes the next task's params, so loading is shown, the order is fetched, loading is hidden,
 * the result is applied and the callback fires, in that order. The result object starts as a
 * failure, so any step that leaves it untouched reports failure.
 */
package com.bravadex.tmreader.common.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.pay.manager.PayCallback;
import com.bravadex.tmreader.common.pay.manager.PayRequest;
import com.bravadex.tmreader.common.pay.core.BasePayService;
import com.bravadex.tmreader.common.recharge.model.RechargeDefaults;
import com.bravadex.tmreader.common.recharge.source.RechargeRepository;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 支付宝支付服务
 */
public class AlipayPay extends BasePayService {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Set in doPay and read by applyPayResult on a worker thread, both for string resources and
     * for the Alipay parse call.
     */
    private Activity mActivity;

    public AlipayPay(PayRequest payRequest, Activity activity) {
        super(payRequest, activity);
    }

    @Override
    public void doPay(PayCallback listener) {
        mListener = listener;
        
        mActivity = getActivity();
        final PayRequest payRequest = getPayServiceRequest();
        final RechargeRepository rechargeRepository = new RechargeRepository(MelneTroApplication.getAppContext());
        final PayCallback callback = listener;
        // The manager PayResult is fully qualified because this package has its own PayResult,
        // which is the type the parser returns.
        final com.bravadex.tmreader.common.pay.manager.PayResult payResult = new com.bravadex.tmreader.common.pay.manager.PayResult();
        // Preset to code 1 with the pay_fail message, so a null request, a null server reply or an
        // unrecognised reply all reach the callback as a failure.
        payResult.setErrorCode(1);
        payResult.setErrorMsg(mActivity.getResources().getString(R.string.pay_fail));
        // With no request, the callback fires at once on the calling thread and no task is
        // started.
        if (payRequest == null) {
            if (callback != null) {
                callback.onResult(payResult);
            }
            return;
        }

        TaskManager taskManager = new TaskManager(CommonUtils.addPackagePrefix("Alipay_Service_Thread"));
        taskManager
                // UI thread
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object params) {
                        if (payRequest.isShowLoading()) {
                            showLoading(true);
                        }
                        return params;
                    }
                })
                // work thread
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object params) {
                        // 调取远程接口
                        ApiResult<RechargeDefaults> rechargeOrdersFetched =
                                rechargeRepository.fetchOrder(payRequest.getProductId(), payRequest.getOrderId());
                        return rechargeOrdersFetched;
                    }
                })
                // UI thread
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object params) {
                        if (payRequest.isShowLoading()) {
                            showLoading(false);
                        }
                        return params;
                    }
                })
                // work thread
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object params) {
                        // params here is the ApiResult returned by the fetch task, passed through
                        // unchanged by the UI task before this one.
                        ApiResult<RechargeDefaults> result = (ApiResult<RechargeDefaults>) params;
                        applyPayResult(result, payResult);
                        return result;
                    }
                })
                // UI thread
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object params) {
                        // The callback receives the same payResult instance that applyPayResult
                        // filled in.
                        callback.onResult(payResult);
                        AlipayUtils.disableAlipayPacketTrace();
                        return null;
                    }
                })
                .execute();

    }

    /**
     * Maps the server reply to error codes: errCode 103001, 103002 or 103004 gives 4; errCode 200
     * with a non-empty Alipay price id hands the id to AlipayResultParser and copies its code (0
     * success, 2 cancel, 3, -1, anything else 1, with a null parse result counting as 1); any
     * other reply gives 1. The server message stays unless a branch replaces it, so codes 4 and 3
     * carry the server text.
     */
    private void applyPayResult(ApiResult<RechargeDefaults> result, com.bravadex.tmreader.common.pay.manager.PayResult gotResult) {
        if (result == null) {
            return;
        }
        gotResult.setErrorCode(1);
        gotResult.setErrorMsg(result.getMessage());
       final String errCode = result.getErrCode();
        if (TextUtils.equals("103001", errCode)
                || TextUtils.equals("103002", errCode)
                || TextUtils.equals("103004", errCode)) {
            gotResult.setErrorCode(4);
        } else if (TextUtils.equals("200", errCode)) {
            RechargeDefaults rechargeDefaults = result.getResult();
            if (rechargeDefaults != null) {
                String alipayPriceId = rechargeDefaults.getAlipayPriceId();
                // The Weixin price id is copied whenever the reply holds defaults, even if no
                // Alipay price id is present.
                gotResult.setWeixinPriceId(rechargeDefaults.getWeixinPriceId());
                if (!TextUtils.isEmpty(alipayPriceId)) {
                    // 开始调起Alipay支付
                    PayResult payResult = new AlipayResultParser().parse(mActivity, alipayPriceId, "");
                    int errorCode = payResult != null ? payResult.getErrorCode() : 1;
                    if (errorCode == 0) {
                        gotResult.setErrorCode(0);
                        gotResult.setErrorMsg(mActivity.getResources().getString(R.string.pay_success));
                    } else if (errorCode == 2) {
                        gotResult.setErrorCode(2);
                        gotResult.setErrorMsg(mActivity.getResources().getString(R.string.pay_cancel));
                    } else if (errorCode == 3) {
                        gotResult.setErrorCode(3);
                    } else if (errorCode == -1) {
                        gotResult.setErrorCode(-1);
                        gotResult.setErrorMsg(mActivity.getResources().getString(R.string.pay_fail));
                    } else {
                        gotResult.setErrorCode(1);
                        gotResult.setErrorMsg(mActivity.getResources().getString(R.string.pay_fail));
                    }
                }
            }
        }
    }
}
