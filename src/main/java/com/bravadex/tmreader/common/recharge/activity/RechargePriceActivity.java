/*
 * Recharge-amount screen for one payment mode. It reads the mode id from the launching intent,
 * loads that mode's price list into a RechargePriceView, and starts a payment when a price is
 * tapped. pay checks connectivity, builds a PayRequest from the user id, mode id and price id, and
 * routes it to WeChat for mode "4" or Alipay for mode "1"; any other mode id starts nothing. The
 * payment callback maps the error code onto the base class's report methods plus a toast. Unlike
 * the mode screen, this screen builds its content directly in onCreate.
 */
package com.bravadex.tmreader.common.recharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.pay.manager.PayCallback;
import com.bravadex.tmreader.common.pay.manager.PayManager;
import com.bravadex.tmreader.common.pay.manager.PayRequest;
import com.bravadex.tmreader.common.pay.manager.PayResult;
import com.bravadex.tmreader.common.recharge.model.RechargePrice;
import com.bravadex.tmreader.common.recharge.view.RechargePriceView;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.melnetro.android.main.R;

/**
 * 充值金额界面
 */
public class RechargePriceActivity extends RechargeBaseActivity {

    private RechargePriceView priceView;
    /**
     * The field starts empty, but initView overwrites it with the intent extra, which is null when
     * the extra is absent.
     */
    private String modeId = "";
    private PayManager payManager;

    /**
     * 启动充值金额界面
     * @param activity Activity
     * @param modeId 充值方式id
     */
    public static void start(Activity activity, String modeId) {
        Intent intent = new Intent(activity, RechargePriceActivity.class);
        // initView reads this "modeId" extra back under the same name.
        intent.putExtra("modeId", modeId);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_price);
        // setContentView and initView must come before loadPrices, because loadPrices uses
        // priceView and the modeId that initView sets.
        initView();
        loadPrices();
    }

    private void initView() {
        if (getIntent() != null) {
            modeId = getIntent().getStringExtra("modeId");
        }
        priceView = (RechargePriceView) findViewById(R.id.recharge_price_view);
        priceView.setOnRechargePriceClickListener(new RechargePriceView.PriceSelectListener() {
            @Override
            public boolean onPriceSelected(RechargePrice item) {
            	if (item != null) {
            		final String priceId= item.getPriceId();
	                // modeId is read when the item is tapped, so it is the value that initView
	                // took from the intent.
	                pay(modeId,priceId);
            	}
                // This returns false for every item, unlike the listener on the mode screen, which
                // returns true.
                return false;
            }
        });
    }

    private void loadPrices() {
        priceView.loadPrices(modeId, new RechargePriceView.PriceRequestCallback() {
            @Override
            public void onStart() {
                dismissNetErrorView();
                showLoadingView();
            }

            @Override
            public void onFinish(boolean success) {
                dismissLoadingView();
                if (!success) {
                    showNetErrorView();
                }
            }
        });
    }

    /**
     * 触发具体的付费操作
     * @param modeId 充值方式id，"1" 为支付宝，"4" 为微信
     * @param priceId 充值金额id，具体见{@link RechargePrice#getPriceId()}
     */
    private void pay(String modeId, final String priceId) {
        // The check runs before any request is built, so with no network a tap only shows a toast.
        if (!NetworkUtils.isNetworkConnected()) { // 网络不可用，提示无网
            ToastHelper.show(R.string.no_net);
            return;
        }

        PayRequest req = new PayRequest();
        req.setUid(AccountHelper.getUserId());
        // The mode id goes into the request's product field and the price id into its order field.
        req.setProductId(modeId);
        req.setOrderId(priceId);
        // The PayManager is created on the first payment and reused for later taps on this screen.
        if (payManager == null) {
            payManager = new PayManager(this);
        }
        // For example, modeId "4" goes to payByWechat and "1" goes to payByAlipay. Any other
        // value, including null, matches neither branch, so no payment starts and no callback
        // fires.
        if (TextUtils.equals("4", modeId)) { // 微信支付
            payManager.payByWechat(req, new PayCallback() {
                @Override
                public void onResult(PayResult result) {
                    // priceId is final so that the anonymous callback can capture it and pass it
                    // on.
                    handlePayResult(result,priceId);
                }
            });
        } else if (TextUtils.equals("1", modeId)) { // 支付宝支付
            payManager.payByAlipay(req, new PayCallback() {
                @Override
                public void onResult(PayResult result) {
                    handlePayResult(result,priceId);
                }
            });
        }
    }

    /**
     * 根据支付结果弹出对应的toast提醒，以及发出回调
     * @param result 支付结果
     * @param priceId 充值金额id
     */
    private void handlePayResult(PayResult result, String priceId) {
        // A null result is ignored, so no report is made and no toast is shown.
        if (result != null) {
            int errorCode = result.getErrorCode();
            String errorMsg = result.getErrorMsg();
            // Code 4 reports failure with no toast, while any other unlisted code takes the last
            // branch and shows the generic failure toast; for example, code 3 ends up there.
            if (errorCode == 4) { // 失败
                reportFailure();
            } else if (errorCode == 0) { // 成功
                // reportSuccess has RechargeManager close the tracked recharge screens; the
                // success toast is shown after that call.
                reportSuccess();
                ToastHelper.showText(getResources().getString(R.string.recharge_suc));
            } else if (errorCode == 2) { // 取消
                reportCancel();
                // On a cancel, the payment's own message is shown only when it is non-empty.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastHelper.showText(errorMsg);
                }
            } else { // 失败
                reportFailure();
                ToastHelper.showText(getResources().getString(R.string.recharge_fail));
            }
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        // Retry reloads only the price list, because this screen loads nothing else.
        loadPrices();
    }
}
