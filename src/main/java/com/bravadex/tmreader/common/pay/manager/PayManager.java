/*
 * Gives screens one place to start a payment. Each pay method checks its inputs, builds a channel
 * service through the factory and wraps the caller's callback. On error code 0 the wrapper stores
 * the channel and order as the user's recharge defaults. notifyResult then refreshes the balance
 * behind a loading dialog before passing the same result on, while other codes go straight
 * through.
 */
package com.bravadex.tmreader.common.pay.manager;

import android.app.Activity;

import com.bravadex.tmreader.common.buy.api.BuyBalanceHelper;
import com.bravadex.tmreader.common.pay.core.PayConstants;
import com.bravadex.tmreader.common.pay.core.PayService;
import com.bravadex.tmreader.common.pay.core.PayServiceFactory;
import com.bravadex.tmreader.common.recharge.cache.RechargeCache;
import com.bravadex.tmreader.ui.LoadingDialog;

/**
 * 支付管理者，具体委托给各PayService 来实现支付。
 *
 */
public class PayManager {
    private Activity mActivity;

    public PayManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 支付宝支付
     */
    public void payByAlipay(final PayRequest request, final PayCallback callback) {
        // Invalid input or a closing activity returns silently, and the callback is never called
        // in that case.
        if (mActivity == null || mActivity.isFinishing() || request == null || callback == null) {
            return;
        }

        final PayService payService = PayServiceFactory.createService(mActivity, PayConstants.PayServiceType.ALIPAY, request);
        payService.doPay(new PayCallback() {

            @Override
            public void onResult(PayResult result) {
                if (result == null) {
                    return;
                }
                int errorCode = result.getErrorCode();

                result.getPriceId();

                // Only error code 0 updates the cached defaults. The mode id is "1" here and "4"
                // in payByWechat, keyed by the request's user id, with the order id saved as the
                // price id.
                if (errorCode == 0) {
                    RechargeCache.saveDefaultModeId(request.getUid(), "1");
                    RechargeCache.saveDefaultPriceId(request.getUid(), "1", request.getOrderId());
                }

                notifyResult(errorCode, callback, result);
            }
        });
    }

    /**
     * 微信支付
     */
    public void payByWechat(final PayRequest request, final PayCallback callback) {
        if (mActivity == null || mActivity.isFinishing() || request == null || callback == null) {
            return;
        }

        final PayService payService = PayServiceFactory.createService(mActivity, PayConstants.PayServiceType.WXPAY, request);
        payService.doPay(new PayCallback() {

            @Override
            public void onResult(PayResult result) {
                if (result == null) {
                    return;
                }
                int errorCode = result.getErrorCode();
                result.getPriceId();
                result.getWxErrorMsg();

                // Same success handling as the Alipay path, but stored under mode id "4".
                if (errorCode == 0) {
                    RechargeCache.saveDefaultModeId(request.getUid(), "4");
                    RechargeCache.saveDefaultPriceId(request.getUid(), "4", request.getOrderId());
                }

                notifyResult(errorCode, callback, result);
            }
        });
    }

    /**
     * 发通知结果给调用者
     */
    private void notifyResult(int errorCode, final PayCallback callback, final PayResult result) {
        // A new dialog is made on each call, and it is only shown on success.
        final LoadingDialog loading = new LoadingDialog(mActivity);
        if (errorCode == 0) {
            loading.show();
            // The callback waits for the balance query but ignores its success flag and balance,
            // so a failed query still delivers the pay result.
            BuyBalanceHelper.queryBalance(new BuyBalanceHelper.BalanceCallback() {
                @Override
                public void onResult(boolean success, float balance) {
                    loading.dismiss();
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        } else if (callback != null) {
            // Failure and cancel codes skip the balance query and reach the caller at once.
            callback.onResult(result);
        }
    }

}
