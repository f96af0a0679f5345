/*
 * Shows the account balance and the list of recharge modes. A mode click opens
 * RechargePriceActivity with that mode's id. Because the login check is enabled, the layout and
 * all loading wait for onLoginReady instead of onCreate. Retry reloads modes and balance, and the
 * back key reports cancellation to RechargeEvents after the default handling.
 */
package com.melnetro.android.core.recharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.core.buy.api.BuyApi;
import com.melnetro.android.core.recharge.b.a.RechargeModeItem;
import com.melnetro.android.core.recharge.event.RechargeEvents;
import com.melnetro.android.core.recharge.view.RechargeModeView;
import com.melnetro.android.main.R;

/**
 * 充值的充值方式选择页面.
 */

public class RechargeModeActivity extends RechargeBaseActivity {

    private TextView balanceText;
    private RechargeModeView modeView;

    /** 启动当前界面 */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RechargeModeActivity.class);
        ActivityHelper.startActivity(activity, intent);
        ActivityHelper.applyTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate.
        setLoginCheckEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoginReady() {
        super.onLoginReady();
        setContentView(R.layout.activity_recharge_mode);
        initView();
        loadModes();
        loadBalance();
    }

    private void initView() {
        // 视图初始化
        balanceText = (TextView) findViewById(R.id.balance_value_text);
        modeView = (RechargeModeView) findViewById(R.id.recharge_mode_view);

        // 初始化余额显示
        float balance = BuyApi.getBalance();
        balanceText.setText(BuyApi.formatBalance(balance));

        // 设置回调
        modeView.setOnRechargeModeClickListener(new RechargeModeView.ModeClickListener() {
            @Override
            public boolean onModeClick(RechargeModeItem itemInfo) {
                // A null item opens nothing, yet the handler still returns true.
                if (itemInfo != null) {
                    RechargePriceActivity.start(RechargeModeActivity.this, itemInfo.getModeId());
                }
                return true;
            }
        });
    }

    /** 加载账户余额 */
    private void loadBalance() {
        BuyApi.addBalanceListener(new BuyApi.BalanceListener() {
            @Override
            public void onBalanceChanged(boolean changed, float value) {
                // When changed is false the text keeps its previous value.
                if (changed) {
                    float balance = value;
                    balanceText.setText(BuyApi.formatBalance(balance));
                }
            }
        });
    }

    /** 加载充值方式 */
    private void loadModes() {
        // 网络加载数据
        modeView.loadModes(new RechargeModeView.ModeLoadListener() {
            @Override
            public void onStart() {
                // The error view is hidden before loading is shown, so a retry never leaves both
                // views up.
                RechargeModeActivity.this.dismissNetErrorView();
                RechargeModeActivity.this.showLoadingView();
            }

            @Override
            public void onFinish(boolean success) {
                RechargeModeActivity.this.dismissLoadingView();
                // The loading view is hidden on every finish, and the error view is shown only on
                // failure.
                if (!success) {
                    RechargeModeActivity.this.showNetErrorView();
                }
            }
        });
    }

    @Override
    protected void onRetryClicked(View view) {
        loadModes();
        loadBalance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed.
        RechargeEvents.getInstance().onRechargeCancelled();
    }
}
