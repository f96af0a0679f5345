/*
 * Lets the user pick a recharge amount for the mode id passed in the "modeId" extra and then pays
 * for it. A price click builds a PayRequest from the user id, mode and price and sends it to
 * WeChat for mode "4" or Alipay for mode "1"; any other mode starts no payment. Both callbacks
 * lead to handlePayResult, which turns the PayResult code into a RechargeBaseActivity notification
 * and, in most cases, a toast.
 */
package com.melnetro.android.core.recharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.NetworkUtils;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.pay.api.PayCallback;
import com.melnetro.android.core.pay.api.PayManager;
import com.melnetro.android.core.pay.api.PayRequest;
import com.melnetro.android.core.pay.api.PayResult;
import com.melnetro.android.core.recharge.b.a.RechargePriceItem;
import com.melnetro.android.core.recharge.view.RechargePriceView;
import com.melnetro.android.main.R;

/**
 * 充值的金额选择页面.
 */

public class RechargePriceActivity extends RechargeBaseActivity {

    /** 模式 ID */
    private String modeId = "";
    /** 充值的金额选择 UI */
    private RechargePriceView priceView;
    /** 支付管理器 */
    private PayManager payManager;

    /** 启动当前的界面 */
    public static void start(Activity activity, String modeId) {
        Intent intent = new Intent(activity, RechargePriceActivity.class);
        intent.putExtra("modeId", modeId);
        ActivityHelper.startActivity(activity, intent);
        ActivityHelper.applyTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_price);
        initView();
        loadPrices();
    }

    private void initView() {
        // 视图的初始化
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, replacing the "" default; that
            // value is what loadPrices and later payments use.
            modeId = intent.getStringExtra("modeId");
        }
        priceView = (RechargePriceView) findViewById(R.id.recharge_price_view);
        priceView.setOnRechargePriceClickListener(new RechargePriceView.PriceClickListener() {
            @Override
            public boolean onPriceClick(RechargePriceItem itemInfo) {
                if (itemInfo != null) {
                    String priceId = itemInfo.getPriceId();
                    RechargePriceActivity.this.startPay(modeId, priceId);
                }
                return false;
            }
        });
    }

    /** 加载充值的金额列表 */
    private void loadPrices() {
        // 数据加载
        priceView.loadPrices(modeId, new RechargePriceView.PriceLoadListener() {
            @Override
            public void onStart() {
                RechargePriceActivity.this.dismissNetErrorView();
                RechargePriceActivity.this.showLoadingView();
            }

            @Override
            public void onFinish(boolean success) {
                RechargePriceActivity.this.dismissLoadingView();
                if (!success) {
                    RechargePriceActivity.this.showNetErrorView();
                }
            }
        });
    }

    private void startPay(String modeId, final String priceId) {
        // Without a connection the user gets a toast and no request is built.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.no_net);
            return;
        }

        PayRequest payRequest = new PayRequest();
        payRequest.setUid(AccountUtils.getUserId());
        payRequest.setModeId(modeId);
        payRequest.setPriceId(priceId);

        // Created on the first payment and reused for later clicks on this screen.
        if (payManager == null) {
            payManager = new PayManager(this);
        }

        // Modes other than "4" and "1" fall through and nothing happens after the request is
        // built.
        if (TextUtils.equals("4", modeId)) {
            payManager.payWeixin(payRequest, new PayCallback() {
                @Override
                public void onPayResult(PayResult result) {
                    RechargePriceActivity.this.handlePayResult(result, priceId);
                }
            });
        } else if (TextUtils.equals("1", modeId)) {
            payManager.payAlipay(payRequest, new PayCallback() {
                @Override
                public void onPayResult(PayResult result) {
                    RechargePriceActivity.this.handlePayResult(result, priceId);
                }
            });
        }
    }

    /**
     * 支付结果的处理
     */
    private void handlePayResult(PayResult result, final String priceId) {
        // A null result posts no event and shows no toast.
        if (result != null) {
            int status = result.getErrorCode();
            String message = result.getErrorMsg();
            // Code 4, set by WXPayService for three specific server codes, counts as failure with
            // no toast. Code 0 posts success with a toast, and 2 posts cancellation, showing the
            // message only when it is non-empty. Any other code, such as 1 or -1, posts failure
            // with the generic recharge_fail toast.
            if (status == 4) {
                notifyFailed();
            } else if (status == 0) { //支付成功
                notifySuccess();
                ToastUtils.showText(getResources().getString(R.string.recharge_suc));
            } else if (status == 2) { //取消支付
                notifyCancelled();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showText(message);
                }
            } else {
                notifyFailed();
                ToastUtils.showText(getResources().getString(R.string.recharge_fail));
            }
        }
    }

    @Override
    protected void onRetryClicked(View view) {
        // Only the price list is reloaded; the mode id read in initView is reused.
        loadPrices();
    }
}
