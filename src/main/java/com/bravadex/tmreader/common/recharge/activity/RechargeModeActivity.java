/*
 * Payment-mode screen. It shows the locally known balance at once, loads the list of payment modes
 * into a RechargeModeView, and then refreshes the balance with a query. Content is built in
 * loadContent rather than onCreate, after the login check has been enabled. Tapping a mode opens
 * RechargePriceActivity with that mode's id. A failed load shows the net-error view, and retrying
 * from it repeats both the mode load and the balance query. Leaving with Back asks RechargeManager
 * to notify the result it holds.
 */
package com.bravadex.tmreader.common.recharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.common.buy.api.BuyBalanceHelper;
import com.bravadex.tmreader.common.recharge.model.RechargeMode;
import com.bravadex.tmreader.common.recharge.core.RechargeManager;
import com.bravadex.tmreader.common.recharge.view.RechargeModeView;
import com.melnetro.android.main.R;

/**
 * 充值方式界面
 */
public class RechargeModeActivity extends RechargeBaseActivity {

    private TextView balanceText;
    private RechargeModeView modeView;

    /**
     * 启动充值方式界面
     * @param activity Activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RechargeModeActivity.class);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        setLoginCheckEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        setContentView(R.layout.activity_recharge_mode);
        // initView must run first, because loadModes and observeBalance use the modeView and
        // balanceText fields that it assigns.
        initView();
        loadModes();
        observeBalance();
    }

    private void initView() {
        balanceText = (TextView) findViewById(R.id.balance_value_text);
        modeView = (RechargeModeView) findViewById(R.id.recharge_mode_view);
        // The locally known balance is shown immediately, and observeBalance replaces it only if
        // the query succeeds.
        float balance = BuyBalanceHelper.getBalance();
        balanceText.setText(BuyBalanceHelper.formatBalance(balance));
        modeView.setOnRechargeModeClickListener(new RechargeModeView.OnRechargeModeClickListener() {
            @Override
            public boolean onRechargeModeClick(RechargeMode item) { // 启动充值金额界面
                if (item != null) {
                    RechargePriceActivity.start(RechargeModeActivity.this, item.getModeId());
                }
                // This returns true even when item is null and no screen is started.
                return true;
            }
        });

    }

    private void observeBalance() {
        BuyBalanceHelper.queryBalance(new BuyBalanceHelper.BalanceCallback() {
            @Override
            public void onResult(boolean success, float balance) {
                // If the query fails, the balance shown by initView stays on screen.
                if (success) {
                    // 更新余额
                    balanceText.setText(BuyBalanceHelper.formatBalance(balance));
                }
            }
        });
    }

    private void loadModes() {
        modeView.loadRechargeModes(new RechargeModeView.RechargeModeCallback() {
            @Override
            public void onStart() {
                // The error view is cleared at each start, so a retry does not leave it visible
                // under the loading view.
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

    @Override
    protected void onRetryClicked(View v) {
        // Retry repeats both requests, since either one may have been running when the error view
        // appeared.
        loadModes();
        observeBalance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by Back does not go through reportSuccess and closeAll, so the manager is asked
        // here to notify whatever result it currently holds.
        RechargeManager.getInstance().notifyResult();
    }
}
