/*
 * Runs a two-step recharge flow inside one frame: a caller starts it with showModeView, a mode tap
 * swaps in the price list for that mode, and a price tap starts payment through PayHelper.
 * switchContent puts each step into the recharge_layout frame and notifies the ViewChangeListener
 * each time. One shared loading view and one network-error view report progress for whichever list
 * is loading. selectedModeId links the steps, being set on a mode tap and reused as both the price
 * query and the pay mode. Pay results are mapped to a RechargeResult and handed to the result
 * listener.
 */
package com.bravadex.tmreader.common.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravadex.android.utils.DimenUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.pay.api.PayCallback;
import com.bravadex.tmreader.common.pay.api.PayHelper;
import com.bravadex.tmreader.common.pay.api.PayRequest;
import com.bravadex.tmreader.common.pay.api.PayResponse;
import com.bravadex.tmreader.common.recharge.data.model.ModeItem;
import com.bravadex.tmreader.common.recharge.data.model.PriceItem;
import com.bravadex.tmreader.common.recharge.result.RechargeResult;
import com.bravadex.tmreader.common.recharge.result.RechargeResultListener;
import com.bravadex.tmreader.common.theme.ThemeUtils;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.ui.NetworkErrorView;
import com.bravadex.tmreader.ui.LoadingView;
import com.melnetro.android.main.R;

/**
 * 充值总入口View.
 */
public class RechargeEnterView extends LinearLayout {

    private boolean nightMode;

    /**
     * Mode id of the last tapped mode item; null until a mode is tapped, and later passed to
     * startPay as the pay mode.
     */
    private String selectedModeId;

    private View mRootView;
    private Context mContext;
    /**
     * Created on the first payment from an Activity context and reused for every payment after
     * that.
     */
    private PayHelper payHelper;

    private RechargeModeView modeView;
    private RechargePriceView priceView;

    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;

    private ViewChangeListener viewChangeListener;
    private RechargeResultListener resultListener;

    public RechargeEnterView(Context context) {
        super(context);
        init(context);
    }

    public RechargeEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeEnterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_recharge_entry_mode, this, true);
        setOrientation(VERTICAL);
        setMinimumHeight(DimenUtils.dip2px(context, 100));

        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mNetworkErrorView = (NetworkErrorView) findViewById(R.id.net_errorview);

        // The mode and price views are built here but not attached; switchContent later adds
        // whichever one the current step needs.
        modeView = new RechargeModeView(context);
        modeView.setTitleVisible(false);
        modeView.setTipsVisible(false);
        priceView = new RechargePriceView(context);
        priceView.setTipsViewVisible(false);

        updateNightMode();

        modeView.setOnRechargeModeClickListener(new RechargeModeView.ModeClickListener() {
            @Override
            public boolean onModeClick(ModeItem modeItem) {
                if (modeItem != null) {
                    selectedModeId = modeItem.getModeId();
                    loadPriceView(selectedModeId);
                }
                return true;
            }
        });

        priceView.setOnRechargePriceClickListener(new RechargePriceView.PriceClickListener() {
            @Override
            public boolean onPriceClick(PriceItem priceItem) {
                if (priceItem != null) {
                    final String priceId = priceItem.getPriceId();
                    startPay(selectedModeId, priceId);
                }
                return false;
            }
        });

        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.show(R.string.no_net);
                    return;
                }
                // The retry target is whichever list is currently attached, since switchContent
                // clears the frame before adding a view. If neither list has been shown, a retry
                // does nothing.
                if (modeView.getParent() != null) {
                    showModeView();
                } else if (priceView.getParent() != null) {
                    loadPriceView(selectedModeId);
                }
            }
        });
    }

    /**
     * 设置充值结果的监听.
     */
    public void setOnRechargeResultListener(RechargeResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 设置整个控件布局的监听.
     */
    public void setOnViewChangeListener(ViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    private void updateNightMode() {
        // The mode is read once, during init, so the loading and error views keep the theme that
        // was active at creation.
        nightMode = ThemeUtils.isNightMode();
        mLoadingView.setNight(nightMode);
        mNetworkErrorView.setNight(nightMode);
    }

    /**
     * 显示充值方式View.
     */
    public void showModeView() {
        showModeContent();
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
     * 显示充值金额选项View.
     */
    private void loadPriceView(String mode) {
        // The price list is swapped in before loading starts, so the loading and error views cover
        // the price step rather than the mode step.
        showPriceContent();
        priceView.loadPrices(mode, new RechargePriceView.PriceLoadListener() {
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
     * 启动充值
     */
    private void startPay(String paySource, final String priceId) {
        // Without a network connection only a toast is shown, and no request is built.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.show(R.string.no_net);
            return;
        }
        // PayHelper is built from an Activity, so with any other context the method does nothing.
        if (mContext instanceof Activity) {
            PayRequest payRequest = new PayRequest();
            payRequest.setUid(AccountHelper.getUserId());
            payRequest.setPayMode(paySource);
            payRequest.setPriceId(priceId);
            if (payHelper == null) {
                payHelper = new PayHelper((Activity) mContext);
            }
            // Only pay modes "4" (Alipay) and "1" (WeChat) start a payment. Any other mode id
            // builds the request and returns without paying or reporting a result.
            if (TextUtils.equals("4", paySource)) {
                payHelper.payByAlipay(payRequest, new PayCallback() {

                    @Override
                    public void onResult(PayResponse response) {
                        handlePayResult(response, priceId);
                    }
                });
            } else if (TextUtils.equals("1", paySource)) {
                payHelper.payByWeChat(payRequest, new PayCallback() {

                    @Override
                    public void onResult(PayResponse response) {
                        handlePayResult(response, priceId);
                    }
                });
            }
        }
    }

    /**
     * Maps PayResponse error codes to RechargeResult codes. 0 becomes 1; 2 becomes 0 and toasts
     * the response message if it has one; 4 becomes -1 with no toast; any other code becomes -1
     * with the generic recharge_fail toast. A null response produces no result and no listener
     * call.
     */
    private void handlePayResult(PayResponse response, String priceId) {
        if (response != null) {
            int code = response.getErrorCode();
            String msg = response.getErrorMsg();

            RechargeResult result = new RechargeResult();
            if (code == 4) {
                result.setResultCode(-1);
            } else if (code == 0) {
                result.setResultCode(1);
            } else if (code == 2) {
                result.setResultCode(0);
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showText(msg);
                }
            } else {
                result.setResultCode(-1);
                String tips = getResources().getString(R.string.recharge_fail);
                ToastHelper.showText(tips);
            }
            if (resultListener != null) {
                resultListener.onRechargeResult(result);
            }
        }
    }

    private void showModeContent() {
        switchContent(mRootView, modeView);
    }

    private void showPriceContent() {
        switchContent(mRootView, priceView);
    }

    /**
     * The listener is notified before the swap. The frame is then cleared and the given views are
     * added in order, so each caller's single view becomes the frame's only child.
     */
    private void switchContent(View rootView, View... views) {
        if (viewChangeListener != null) {
            viewChangeListener.onViewChanged();
        }
        FrameLayout rechargeLayout = (FrameLayout) rootView
                .findViewById(R.id.recharge_layout);
        try {
            rechargeLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (View view : views) {
            rechargeLayout.addView(view);
        }
        // Because the frame is clickable, it consumes touches that its children do not handle.
        rechargeLayout.setClickable(true);
    }

    /**
     * Called by switchContent at the start of every step switch, before the frame's children
     * change.
     */
    public interface ViewChangeListener {
        void onViewChanged();
    }
}
