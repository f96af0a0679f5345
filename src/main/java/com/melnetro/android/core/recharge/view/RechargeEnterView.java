/*
 * Hosts the two-step recharge flow: a mode list, then a price list for the chosen mode, swapped
 * one at a time into a single FrameLayout, with shared loading and network-error overlays on top.
 * A mode click stores selectedMode and loads the price view; a price click starts payment with
 * that mode and price through a PayManager built once and reused. The payment callback is turned
 * into a RechargeEvent for the result listener. Callers start with showModeView, since
 * selectedMode is set only by a mode click and both price loading and payment read it.
 */
package com.melnetro.android.core.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.app.AppState;
import com.melnetro.android.c.ToastUtils;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.pay.b.PayCallback;
import com.melnetro.android.core.pay.b.PayManager;
import com.melnetro.android.core.pay.b.PayRequest;
import com.melnetro.android.core.pay.b.PayResult;
import com.melnetro.android.core.recharge.a.RechargeEvent;
import com.melnetro.android.core.recharge.a.RechargeResultListener;
import com.melnetro.android.core.recharge.b.a.RechargeModeItem;
import com.melnetro.android.core.recharge.b.a.RechargePriceItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;

/**
 * 充值入口View
 */

public class RechargeEnterView extends LinearLayout {
    /**
     * Kept for building the PayManager, which is only done when this context is an Activity.
     */
    private Context mContext;

    /**
     * With attachToRoot true, inflate returns this view itself; switchContent looks up the
     * recharge_layout container through it.
     */
    private View mRootView;

    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;// 网络异常View

    private RechargeModeView modeView; // 充值方式
    private RechargePriceView priceView; // 价格列表View

    /**
     * Null until the first mode click; read when loading prices, when retrying and when paying.
     */
    private String selectedMode; // 所选充值方式

    private boolean isNightMode;

    /**
     * Created on the first payment that passes the network and Activity checks, then reused.
     */
    private PayManager payManager; // 支付入口

    private RechargeResultListener resultListener; // 充值结果监听
    private ViewChangeListener viewChangeListener; // view 改变监听

    public RechargeEnterView(Context context) {
        super(context);
        init(context);
    }

    public RechargeEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_recharge_entry_mode, this, true);

        setOrientation(VERTICAL);
        // Keeps at least 100dp of height, converted to pixels for this display, even while the
        // container is empty.
        setMinimumHeight(ThreadUtils.dip2px(context, 100.0F));

        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mNetworkErrorView = (NetworkErrorView) findViewById(R.id.net_errorview);

        // Both child views are built here but not attached; switchContent places one of them in
        // the container at a time.
        modeView = new RechargeModeView(context);
        modeView.setTitleVisible(false);
        modeView.setTipsVisible(false);

        priceView = new RechargePriceView(context);
        // With the tips list turned off, the price view shows its plain tip text instead of the
        // list.
        priceView.setTipsViewVisible(false);

        // Night mode is read once here, so a later change is not picked up by the overlays of this
        // instance.
        applyNightMode();

        // 支付方式监听
        modeView.setOnRechargeModeClickListener(new RechargeModeView.ModeClickListener() {
            @Override
            public boolean onModeClick(RechargeModeItem item) {
                if (item != null) {
                    selectedMode = item.getModeId();
                    showPriceView(selectedMode);
                }
                // Returning true tells RechargeModeView the click is consumed, so its own
                // handleModeItem is skipped.
                return true;
            }
        });

        // 充值金额监听
        priceView.setOnRechargePriceClickListener(new RechargePriceView.PriceClickListener() {
            @Override
            public boolean onPriceClick(RechargePriceItem item) {
                if (item != null) {
                    String priceId = item.getPriceId();
                    // Pairs this price with the mode stored by the last mode click.
                    startPay(selectedMode, priceId);
                }
                // Returning false lets RechargePriceView go on to its own reportPriceSelected
                // after this.
                return false;
            }
        });

        // 重试监听
        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(R.string.no_net);
                    return;
                }
                // switchContent removes the previous child, so whichever view still has a parent
                // is the one on screen and is reloaded; if neither is attached, nothing is
                // retried.
                if (modeView.getParent() != null) {
                    showModeView();
                } else if (priceView.getParent() != null) {
                    showPriceView(selectedMode);
                }
            }
        });
    }

    /**
     * 设置充值结果监听
     *
     * @param listener 充值结果监听
     */
    public void setOnRechargeResultListener(RechargeResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * 设置 view 改变监听
     *
     * @param changeListener view改变监听
     */
    public void setOnViewChangeListener(ViewChangeListener changeListener) {
        this.viewChangeListener = changeListener;
    }

    private void applyNightMode() {
        isNightMode = AppState.isNightMode();

        mLoadingView.setNight(isNightMode);
        mNetworkErrorView.setNight(isNightMode);
    }

    /**
     * 显示充值方式列表
     */
    public void showModeView() {
        // Switches the container to the mode list, then loads it; onStart hides the error view and
        // shows loading, and onFinish hides loading and shows the error view on failure.
        showModeLayout();

        modeView.loadModes(new RechargeModeView.ModeLoadListener() {
            @Override
            public void onStart() {
                mNetworkErrorView.dismiss();
                mLoadingView.show();
            }

            @Override
            public void onFinish(boolean success) {
                mLoadingView.dismiss();
                if (!success) {
                    mNetworkErrorView.show();
                }
            }
        });
    }

    /**
     * 显示价格列表
     *
     * @param modeId 选中的充值方式
     */
    private void showPriceView(String modeId) {
        // Same overlay handling as showModeView, for the prices of the given mode.
        showPriceLayout();

        priceView.loadPrices(modeId, new RechargePriceView.PriceLoadListener() {
            @Override
            public void onStart() {
                mNetworkErrorView.dismiss();
                mLoadingView.show();
            }

            @Override
            public void onFinish(boolean success) {
                mLoadingView.dismiss();
                if (!success) {
                    mNetworkErrorView.show();
                }
            }
        });
    }

    /**
     * 开始充值
     *
     * @param modeId  充值方式
     * @param priceId 充值金额
     */
    private void startPay(String modeId, final String priceId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.no_net);
            return;
        }

        // PayManager is built on an Activity, so with any other context the call returns silently.
        if (!(mContext instanceof Activity)) {
            return;
        }

        PayRequest payRequest = new PayRequest();
        payRequest.setUid(AccountUtils.getUserId());
        payRequest.setPayType(modeId);
        payRequest.setProductId(priceId);

        if (payManager == null) {
            payManager = new PayManager((Activity) mContext);
        }

        // Only mode ids "4" and "1" have a payment path; any other mode id builds the request but
        // starts nothing.
        if (TextUtils.equals("4", modeId)) {
            payManager.payByType4(payRequest, new PayCallback() {
                @Override
                public void onPayResult(PayResult payResult) {
                    handlePayResult(payResult, priceId);
                }
            });
        } else if (TextUtils.equals("1", modeId)) {
            payManager.payByType1(payRequest, new PayCallback() {
                @Override
                public void onPayResult(PayResult payResult) {
                    handlePayResult(payResult,priceId);
                }
            });
        }
    }

    /**
     * 处理充值结果
     *
     * @param payResult 支付结果
     */
    private void handlePayResult(PayResult payResult, String priceId) {
        // A null result sends no event. Error code 4 gives result -1 with no toast, 0 gives 1, 2
        // gives 0 and toasts the returned message when it is not empty, and any other code gives
        // -1 with the generic failure toast; for example code 7 yields -1 and the recharge_fail
        // text.
        if (payResult != null) {
            int code = payResult.getErrorCode();
            String msg = payResult.getErrorMsg();
            RechargeEvent event = new RechargeEvent();
            if (code == 4) {
                event.setResultCode(-1);
            } else if (code == 0) {
                event.setResultCode(1);
            } else if (code == 2) {
                event.setResultCode(0);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            } else {

                event.setResultCode(-1);
                ToastUtils.showText(getResources().getString(R.string.recharge_fail));
            }

            // The event goes out for every non-null result, whichever branch set its code.
            if (resultListener != null) {
                resultListener.onResult(event);
            }
        }
    }

    /**
     * 显示充值方式布局
     */
    private void showModeLayout() {
        switchContent(mRootView, modeView);
    }

    /**
     * 显示价格列表布局
     */
    private void showPriceLayout() {
        switchContent(mRootView, priceView);
    }

    /**
     * 替换布局
     *
     * @param views    需要显示的view
     */
    private void switchContent(View rootView, View... views) {
        // The listener runs before the old content is removed.
        if (viewChangeListener != null) {
            viewChangeListener.onViewChanged();
        }

        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.recharge_layout);
        try {
            // Clearing the container also detaches the previous child, which the retry handler
            // relies on to tell which view is showing.
            container.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are added in argument order; both callers here pass a single view.
        for (View view : views) {
            container.addView(view);
        }
        // A clickable container consumes touches that land on it instead of passing them to views
        // behind it.
        container.setClickable(true);
    }

    /**
     * view 改变 监听
     */
    public interface ViewChangeListener {
        /**
         * Called at the start of each switchContent, before the container is cleared.
         */
        void onViewChanged();
    }
}
