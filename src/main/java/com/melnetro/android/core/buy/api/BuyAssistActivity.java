/*
 * Hands a purchase off to an order page and then checks whether it was paid. start() puts the buy
 * info, order status, listener and source into ObjectCache under fixed keys and launches the
 * activity; onCreate reads them back. On the first resume the order page opens and a countdown
 * runs on the "bought" button. The next resume queries the order status once, and later resumes
 * reuse the order status held in the field. handleOrderStatus logs a statistics event. A paid
 * order is reported to the listener and the activity closes; otherwise the screen switches to a
 * not-bought state.
 */
package com.melnetro.android.core.buy.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.cache.ObjectCache;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.order.OrderNavigator;
import com.melnetro.android.core.log.statistics.logger.StatisticsLogger;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.order.OrderRepository;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.ui.OnSingleClickListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BuyAssistActivity extends BaseActivity {
    /**
     * These keys pair start() with onCreate; both must use the same strings or the cached objects
     * are lost.
     */
    private static String KEY_BUY_INFO = "data_holder_buyinfo";
    private static String KEY_ORDER_STATUS = "data_holder_orderstatus";
    private static String KEY_BUY_LISTENER = "data_holder_buylistener";
    private static String KEY_SRC = "data_holder_src";

    private View rootLayout;
    private TextView tipView;
    private TextView notBuyButton;
    private TextView boughtButton;

    private BuyInfo buyInfo;
    private OrderStatus orderStatus;
    private BuyListener buyListener;
    /**
     * True once the order page has been opened, or when the activity is recreated from saved
     * state; it picks which onResume branch runs.
     */
    private boolean isRestored;
    private Timer countdownTimer;
    private boolean isNightMode;
    private LoadingDialog mLoadingDialog;
    private String mSrc;
    /**
     * Keeps the network query to one run; resumes after it fall back to the stored status.
     */
    private boolean isOrderQueried;


    public static void start(Activity activity, BuyInfo buyInfo, OrderStatus orderStatus,
                             BuyListener listener, boolean needChangeWindowBrightness, String src) {
        // The objects go through the cache rather than intent extras, and onCreate reads them back
        // under the same keys.
        ObjectCache.put(KEY_BUY_INFO, buyInfo);
        ObjectCache.put(KEY_ORDER_STATUS, orderStatus);
        ObjectCache.put(KEY_BUY_LISTENER, listener);
        ObjectCache.put(KEY_SRC, src);

        Intent intent = new Intent(activity, BuyAssistActivity.class);
        // The extra holds the inverse of the argument. For example, passing false stores true, and
        // applyTheme then forces the day theme.
        intent.putExtra("need_change_window_brightness", !needChangeWindowBrightness);
        ActivityHelper.launch(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyInfo = (BuyInfo) ObjectCache.get(KEY_BUY_INFO);
        orderStatus = (OrderStatus) ObjectCache.get(KEY_ORDER_STATUS);
        buyListener = (BuyListener) ObjectCache.get(KEY_BUY_LISTENER);
        mSrc = (String) ObjectCache.get(KEY_SRC);
        // Without buy info or a listener nothing can be queried or reported, so the activity
        // closes before any layout is set. A null order status is allowed; openOrder only logs it.
        if (buyInfo == null || buyListener == null) {
            finish();
        } else {
            // A recreated activity skips reopening the order page and goes straight to querying
            // the order status on resume.
            if (savedInstanceState != null) {
                isRestored = true;
            }
            setContentView(R.layout.activity_book_buy);
            initView();
            applyTheme();
            // The timer is created here, scheduled in openOrder and cancelled in onDestroy.
            countdownTimer = new Timer();
        }
    }

    private void initView() {
        rootLayout = findViewById(R.id.book_buy_layout);
        tipView = (TextView) findViewById(R.id.book_buy_tip);
        notBuyButton = (TextView) findViewById(R.id.book_buy_not_buy);
        boughtButton = (TextView) findViewById(R.id.book_buy_bought);
        notBuyButton.setOnClickListener(clickListener);
        boughtButton.setOnClickListener(clickListener);
    }

    private void applyTheme() {
        // Night colours apply only when the extra is false and the reader is in night mode. With
        // start(..., true, ...) the extra is false, so the reader setting decides.
        isNightMode = !getIntent().getBooleanExtra("need_change_window_brightness", false)
                && ReaderSettings.getInstance(this).isNightMode();
        Resources resources = getResources();
        tipView.setTextColor(resources.getColor(
                isNightMode ? R.color.reader_textcolor_n_night :
                        R.color.reader_textcolor_n_day));
        tipView.setText(R.string.book_buy_tip);
        rootLayout.setBackgroundResource(isNightMode ?
                R.drawable.book_buy_bg_night : R.drawable.book_buy_bg_day);
        notBuyButton.setTextColor(resources.getColorStateList(
                isNightMode ? R.color.night_reader_btn_text_color :
                        R.color.reader_text_color_light_day_selector));
        notBuyButton.setBackgroundResource(isNightMode ?
                R.drawable.book_buy_button_cancel_night :
                R.drawable.book_buy_button_cancel_day);
        boughtButton.setTextColor(resources.getColorStateList(
                isNightMode ? R.color.book_buy_ok_text_color_night :
                        R.color.book_buy_ok_text_color_day));
        boughtButton.setBackgroundResource(isNightMode ?
                R.drawable.book_buy_button_ok_night :
                R.drawable.book_buy_button_ok_day);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume opens the order page. Resumes after returning from it check whether the
        // order was paid.
        if (!isRestored) {
            isRestored = true;
            openOrder();
        } else {
            if (!isOrderQueried) {
                isOrderQueried = true;
                fetchOrderStatus();
            } else {
                handleOrderStatus(orderStatus);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the root means a returning user sees nothing until showNotBuyState makes it
        // visible again or the activity finishes.
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any countdown ticks still pending on the timer thread.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void openOrder() {
        if (countdownTimer != null) {
            // Ticks every 1000 ms, starting at once. Each call, including one from the bought
            // button, schedules a new CountdownTask on the same timer.
            countdownTimer.schedule(new CountdownTask(), 0, 1000);
        }

        if (orderStatus == null) {
            Logger.e("BuyAssistActivity", "mBookOrderStatus null");
        } else {
            // Trade types 0 and 3 open by product id and type 1 by order id. Any other value opens
            // nothing, though the countdown still runs.
            switch (orderStatus.getTradeType()) {
                case 0:
                case 3:
                    OrderNavigator.openByProductId(this, orderStatus.getProductId());
                    break;
                case 1:
                    OrderNavigator.openByOrderId(this, orderStatus.getOrderId());
                    break;

            }
        }
    }

    private void fetchOrderStatus() {
        // The dialog stays up until handleOrderStatus hides it. The error callback passes null,
        // which counts as not paid.
        showLoading();
        OrderRepository.queryOrderStatus(getTaskManager(), buyInfo.getBookId(), AccountUtils
                .getUserId(), new OrderRepository.OrderCallback() {
            @Override
            public void onSuccess(OrderStatus orderStatus) {
                handleOrderStatus(orderStatus);
            }

            @Override
            public void onError() {
                handleOrderStatus(null);
            }
        });
    }

    private void handleOrderStatus(OrderStatus orderStatus) {
        hideLoading();

        // Source and user id are always logged; the order fields are added only for a non-null
        // status.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("src", mSrc);
        if (orderStatus != null) {
            params.put("trade", String.valueOf(orderStatus.getTradeType()));
            params.put("bid", orderStatus.getBookId());
            params.put("orderid", orderStatus.getOrderId());
            params.put("productid", orderStatus.getProductId());
        }
        params.put("uid", AccountUtils.getUserId());

        StatisticsLogger.logEvent("BuyAssistActivity", "cl_jump_buy", params);

        // Only a paid status reaches the listener. A null or unpaid status leaves the activity
        // open in the not-bought state.
        if (orderStatus != null && orderStatus.isPaid()) {
            buyListener.onBuy(orderStatus);
            finish();
        } else {
            showNotBuyState();
        }
    }

    private void showNotBuyState() {
        tipView.setText(R.string.book_not_buy_tip);
        // The cast needs the button to sit in a RelativeLayout. The button is widened to full
        // width and becomes a "continue reading" action, and the bought button is removed.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notBuyButton
                .getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        notBuyButton.setLayoutParams(params);
        notBuyButton.setText(R.string.book_buy_continue_read);
        notBuyButton.setBackgroundResource(isNightMode ?
                R.drawable.book_buy_button_continue_night :
                R.drawable.book_buy_button_continue_day);
        notBuyButton.setTextColor(getResources().getColorStateList(
                isNightMode ? R.color.book_buy_ok_text_color_night :
                        R.color.book_buy_ok_text_color_day));
        boughtButton.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // The dialog is created lazily on first use and reused afterwards.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Passing zero for both animations makes closing instant.
        overridePendingTransition(0, 0);
    }

    private class CountdownTask extends TimerTask {
        /**
         * Starting at 3, the ticks at 0 s, 1 s and 2 s show 3, 2 and 1 on the disabled button. The
         * tick at 3 s finds 0, re-enables the button and stops.
         */
        private int count = 3;

        @Override
        public void run() {
            // TimerTask runs on the timer thread, so each view update is posted to the UI handler.
            // count is read and changed only inside the posted runnable.
            postOnUiHandler(new Runnable() {
                @Override
                public void run() {
                    if (count > 0) {
                        boughtButton.setText(getString(R.string.book_buy_bought_time, count));
                        boughtButton.setEnabled(false);
                        count--;
                    } else {
                        notBuyButton.setVisibility(View.VISIBLE);
                        boughtButton.setText(getString(R.string.book_buy_bought));
                        boughtButton.setEnabled(true);
                        // This cancels only this task, so the timer can still accept tasks from
                        // later openOrder calls.
                        cancel();
                    }
                }
            });
        }
    }

    /**
     * The "not bought" path always finishes. The listener hears of the order only if a fresh query
     * shows it paid.
     */
    private void queryAndFinish() {
        OrderRepository.queryOrderStatus(getTaskManager(), buyInfo.getBookId(), AccountUtils
                .getUserId(), new OrderRepository.OrderCallback() {
            @Override
            public void onSuccess(OrderStatus orderStatus) {
                if (orderStatus == null || !orderStatus.isPaid()) {
                    finish();
                } else {
                    buyListener.onBuy(orderStatus);
                    finish();
                }
            }

            @Override
            public void onError() {
                finish();
            }
        });
    }

    /**
     * "Bought" reopens the order page and restarts the countdown; "not bought" checks the order
     * status and closes.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.book_buy_bought:
                    openOrder();
                    break;
                case R.id.book_buy_not_buy:
                    queryAndFinish();
                    break;
            }
        }
    };
}
