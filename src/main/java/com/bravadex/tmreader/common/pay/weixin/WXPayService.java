/*
 * Runs a WeChat payment in two phases. doPay shows the dialog and fetches the order on a worker
 * thread; handleOrderResult then either reports a failure or hands the payment string to
 * WXPayLauncher. The launch outcome later arrives as a WXBaseResponse event in onEventMainThread,
 * which fills the same PayResult and notifies the listener. mResult and mListener are shared by
 * both phases, so doPay must run before any event arrives.
 */
package com.bravadex.tmreader.common.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.pay.manager.PayCallback;
import com.bravadex.tmreader.common.pay.manager.PayRequest;
import com.bravadex.tmreader.common.pay.manager.PayResult;
import com.bravadex.tmreader.common.pay.core.BasePayService;
import com.bravadex.tmreader.common.recharge.model.RechargeDefaults;
import com.bravadex.tmreader.common.recharge.source.RechargeRepository;
import com.bravadex.tmreader.common.wechat.WeChatUtils;
import com.bravadex.tmreader.wxapi.WXBaseEntryActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 微信支付
 *
 */
public class WXPayService extends BasePayService implements NoProGuard {
    private static final String TAG = "WXPayService";

    private static final boolean DEBUG = AppConfig.DEBUG;

    private Context mContext;
    private PayResult mResult;

    private Object mTag;

    public WXPayService(PayRequest request, Activity activity) {
        super(request, activity);
    }

    @Override
    public void doPay(final PayCallback listener) {
        mListener = listener;
        mContext = MelneTroApplication.getAppContext();
        mResult = new PayResult();
        // Starts as a failure with code 1 and the pay_fail text, so each early return reports a
        // failure unless a later step overwrites it.
        mResult.setErrorCode(1);
        mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));

        final PayRequest request = getPayServiceRequest();

        final RechargeRepository rechargeOrderSource = new RechargeRepository(MelneTroApplication.getAppContext());

        // A missing request reports the default failure at once, without starting the tasks.
        if (request == null) {
            if (mListener != null) {
                mListener.onResult(mResult);
            }
            return;
        }

        // The three tasks run in order, and each receives the previous task's return value. They
        // show the dialog on the UI thread, fetch on a worker thread, then hide the dialog and
        // handle the result on the UI thread.
        new TaskManager(CommonUtils.addPackagePrefix("Weixinpay_Service_Thread")).addTask(new com.melnetro.android.task.Task(com.melnetro.android.task.Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object in) {
                if (request.isShowLoading()) {
                    showLoading(true);
                }
                return in;
            }
        }).addTask(new com.melnetro.android.task.Task(com.melnetro.android.task.Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object in) {
                return rechargeOrderSource.fetchOrder(request.getProductId(), request.getOrderId());
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(final TaskManager tm, final Object result) {
                if (request.isShowLoading()) {
                    showLoading(false);
                }
                // A null fetch result passes through the cast and is caught by the null check in
                // handleOrderResult.
                ApiResult<RechargeDefaults> rs = (ApiResult<RechargeDefaults>) result;
                handleOrderResult(rs);
                return null;
            }
        }).execute();
    }

    private void handleOrderResult(ApiResult<RechargeDefaults> rs) {
        if (rs == null) {
            mListener.onResult(mResult);
            return;
        }
        // The server message replaces the default text, and the code is reset to 1 before the
        // branches below.
        mResult.setErrorMsg(rs.getMessage());
        mResult.setErrorCode(1);

        String errCode = rs.getErrCode();

        // These three server codes are reported with error code 4. Any code other than these and
        // "200" takes the plain failure branch.
        if (TextUtils.equals("103001", errCode) || TextUtils.equals("103002", errCode)
                || TextUtils.equals("103004", errCode)) {
            mResult.setErrorCode(4);
        } else if (TextUtils.equals("200", errCode)) {
            // 1.微信支付正确返回的信息
            RechargeDefaults rechargeInfo = rs.getResult();
            if (rechargeInfo == null) {
                mListener.onResult(mResult);
                return;
            }
            // 2.支付请求
            String payInfo = rechargeInfo.getAlipayPriceId();
            String priceId = rechargeInfo.getWeixinPriceId();
            mResult.setPriceId(priceId);

            if (TextUtils.isEmpty(payInfo)) {
                mListener.onResult(mResult);
                return;
            }

            // 3.判断微信客户端是否安装
            if (!WeChatUtils.isWeChatAvailable(mContext)) {
                ToastHelper.showText(mContext.getResources().getString(R.string.weixin_not_install));
                mResult.setErrorMsg(mContext.getResources().getString(R.string.weixin_not_install));
                mListener.onResult(mResult);
                return;
            }
            // 4.发送微信支付请求
            new WXPayLauncher().sendPayRequest(mContext, payInfo, "");
            return;
        } else {
            mListener.onResult(mResult);
            return;
        }
        mListener.onResult(mResult);
    }

    @Subscribe
    public void onEventMainThread(WXBaseEntryActivity.WXBaseResponse evt) {

        // Only events of type 5 are handled, and any other type is ignored.
        if (evt.getType() == 5) {
            WXPayResult result = new WXPayResult(evt.getErrorCode());
            result.setTag(mTag);

            // The raw code is first mapped by WXPayResult, so a raw -2 arrives here as 2 and gets
            // the cancel text plus the event's own message.
            int errorCode = result.getErrorCode();
            if (errorCode == 0) {
                mResult.setErrorCode(0);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_success));

            } else if (errorCode == -1) {
                mResult.setErrorCode(-1);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));

            } else if (errorCode == 2) {
                mResult.setWxErrorMsg(evt.getErrorMsg());
                mResult.setErrorCode(2);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_cancel));

            } else {
                mResult.setErrorCode(1);
                mResult.setErrorMsg(mContext.getResources().getString(R.string.pay_fail));
            }

            // Each handled event notifies the listener with the shared result, which PayManager
            // then passes on.
            mListener.onResult(mResult);
        }

    }
}
