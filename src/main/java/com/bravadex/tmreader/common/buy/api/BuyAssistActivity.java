/*
 * Runs the assisted purchase of a book in an external shop page and works out whether the order
 * was paid. launch passes the inputs through TempStore, and onCreate reads them back. Each
 * onResume then advances handleOrderState: it loads the order if none is known, opens the shop
 * page once, and on the first return reloads the order and either finishes with the paid order or
 * shows a not-bought state. While the shop page is open, a one-second task on mTimer counts down
 * on the "bought" button. Every path ends in finish, and most of them also notify mBuyListener.
 */
package com.bravadex.tmreader.common.buy.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.jump.TaobaoRouter;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.utils.NamedThreadFactory;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.bookinfo.BuyInfoLoader;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.ui.LoadingDialog;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 购买辅助流程界面
 *
 */
public class BuyAssistActivity extends BaseActivity {

    /**
     * Entries are kept under these fixed keys, so each launch replaces the entries left by the
     * previous one.
     */
    private static String BUY_INFO_KEY = "data_holder_buyinfo";
    private static String ORDER_STATUS_KEY = "data_holder_orderstatus";
    private static String BUY_LISTENER_KEY = "data_holder_buylistener";
    private static String SRC_KEY = "data_holder_src";

    private BuyInfo mBuyInfo;
    private BuyOrderInfo mOrderStatus;
    private BuyListener mBuyListener;
    private String mSrc;

    private TextView mTipView;
    private TextView mNotBuyButton;
    private TextView mBoughtButton;

    private boolean mNightMode;
    private boolean mRestored;
    private boolean mJumpedToBuy;

    private LoadingDialog mLoadingDialog;

    public static void launch(final Activity from, final BuyInfo buyInfo, final BuyOrderInfo orderStatus,
                              final BuyListener buyListener, boolean keepWindowBrightness, final String src) {
        // The listener object travels through TempStore rather than the Intent. onCreate reads
        // these entries back.
        TempStore.put(BUY_INFO_KEY, buyInfo);
        TempStore.put(ORDER_STATUS_KEY, orderStatus);
        TempStore.put(BUY_LISTENER_KEY, buyListener);
        TempStore.put(SRC_KEY, src);

        Intent intent = new Intent(from, BuyAssistActivity.class);
        // The flag is the inverse of keepWindowBrightness; applyTheme only allows night colours
        // when keepWindowBrightness was true.
        intent.putExtra("need_change_window_brightness", !keepWindowBrightness);
        ActivityUtils.startActivity(from, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBuyInfo = (BuyInfo) TempStore.get(BUY_INFO_KEY);
        mOrderStatus = (BuyOrderInfo) TempStore.get(ORDER_STATUS_KEY);
        mBuyListener = (BuyListener) TempStore.get(BUY_LISTENER_KEY);
        mSrc = (String)TempStore.get(SRC_KEY);

        if (mBuyInfo == null) {
            finish();
            return;
        }

        // After recreation from saved state, a known order skips the jump and goes straight to
        // checking the result.
        if (savedInstanceState != null) {
            mRestored = true;
        }

        setContentView(R.layout.activity_book_buy);
        initView();
        applyTheme();
    }

    private void initView() {
        mLayout = findViewById(R.id.book_buy_layout);
        mTipView = (TextView) findViewById(R.id.book_buy_tip);
        mNotBuyButton = (TextView) findViewById(R.id.book_buy_not_buy);
        mBoughtButton = (TextView) findViewById(R.id.book_buy_bought);

        mNotBuyButton.setOnClickListener(mClickListener);
        mBoughtButton.setOnClickListener(mClickListener);
    }

    private void applyTheme() {
        mNightMode = !getIntent().getBooleanExtra("need_change_window_brightness", false) && ReaderSettings.getInstance(this).isNightMode();

        getResources();

        mTipView.setTextColor(ContextCompat.getColor(this, mNightMode ? R.color.reader_textcolor_n_night : R.color.reader_textcolor_n_day));
        mTipView.setText(R.string.book_buy_tip);

        mLayout.setBackgroundResource(mNightMode ? R.drawable.book_buy_bg_night : R.drawable.book_buy_bg_day);

        mNotBuyButton.setTextColor(ContextCompat.getColorStateList(this,
                mNightMode ? R.color.night_reader_btn_text_color : R.color.reader_text_color_light_day_selector));
        mNotBuyButton.setBackgroundResource(mNightMode ? R.drawable.book_buy_button_cancel_night : R.drawable.book_buy_button_cancel_day);

        mBoughtButton.setTextColor(ContextCompat.getColorStateList(this,
                mNightMode ? R.color.book_buy_ok_text_color_night : R.color.book_buy_ok_text_color_day));
        mBoughtButton.setBackgroundResource(mNightMode ? R.drawable.book_buy_button_ok_night : R.drawable.book_buy_button_ok_day);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleOrderState();
    }

    /**
     * Resume states, in order: no order yet, so load it; order known but page not yet opened, so
     * open it; first return from the page, so reload the order; any later resume reuses
     * mOrderStatus, which loadOrderStatusForResult never updates. Example: with an unpaid order
     * passed in, the first resume opens the shop page and the next resume fetches the result.
     */
    private void handleOrderState() {
        if (mOrderStatus == null) {//加载订单信息
            loadOrderStatus();
        } else if (!mRestored) {//订单信息已加载，直接跳转购买链接
            mRestored = true;
            startPollingAndJump();
        } else if (!mJumpedToBuy) {//打开购买页后重新resume，第一次需要获取订单状态
            mJumpedToBuy = true;
            loadOrderStatusForResult();
        } else {//获取到订单信息后的结果处理
            handleOrderResult(mOrderStatus);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This clears the count of the mPollingTask field, which is a separate object from the
        // task scheduled in startPollingAndJump.
        if (mPollingTask != null) {
            mPollingTask.clearCount();
        }

        // Cancelling the future stops the countdown while the activity is paused.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLayout != null) {
            // The layout stays hidden until showNotBuyState makes it visible again.
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // The executor is shut down on destroy and the field is then nulled.
            mTimer.shutdown();
            mTimer = null;
        }
    }

    //加载订单信息，已支付时至少在开始加载300ms后给出回调
    private void loadOrderStatus() {
        showLoading();
        final long startTime = System.currentTimeMillis();
        BuyInfoLoader.loadBuyInfo(getTaskManager(), mBuyInfo.getBookId(), AccountHelper.getUserId(), new BuyInfoLoader.BuyInfoCallback() {
            @Override
            public void onOrderLoaded(final BuyOrderInfo orderInfo) {
                if (orderInfo != null && orderInfo.isPaid()) {
                    // The delay keeps this result from arriving sooner than 300 ms after the
                    // start. A response after 120 ms waits 180 ms more; one after 500 ms waits 0.
                    long delta = Math.max((startTime + 300) - System.currentTimeMillis(), 0);
                    postDelayedToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWithOrder(orderInfo);
                        }
                    }, delta);
                } else {
                    // An unpaid order is stored and handleOrderState runs again, which normally
                    // leads to the jump branch.
                    mOrderStatus = orderInfo;
                    handleOrderState();
                }
            }

            @Override
            public void onNeedPurchase() {
                long delta = Math.max((startTime + 300) - System.currentTimeMillis(), 0);
                postDelayedToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // finishWithCancel hides the loading dialog and reports onBuySuccess to
                        // the listener.
                        finishWithCancel();
                    }
                }, delta);
            }

            @Override
            public void onError() {
                ToastHelper.show(R.string.buy_fail);
                hideLoading();
                finish();
                if (mBuyListener != null) {
                    mBuyListener.onBuyFailure();
                }
            }
        });
    }

    /**
     * Any earlier countdown is cancelled first, so only one polling task runs. The new one fires
     * at once and then every 1000 ms. It starts even when mOrderStatus is null.
     */
    private void startPollingAndJump() {
        //开始定时器查询
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        future = mTimer.scheduleAtFixedRate(new PollingTask(), 0, 1000, TimeUnit.MILLISECONDS);

        //跳转到购买页
        if (mOrderStatus == null) {
            LogUtils.error("BuyAssistActivity", "mBookOrderStatus null");
            return;
        }
        // Trade statuses 0 and 3 open the product page by auction id, and 1 opens the order page
        // by biz order id. Any other value opens nothing, but the countdown still runs.
        switch (mOrderStatus.getTradeStatus()) {
            case 0:
                TaobaoRouter.openProductPage(this, mOrderStatus.getAuctionId());
                break;
            case 1:
                TaobaoRouter.openOrderPage(this, mOrderStatus.getBizOrderId());
                break;
            case 3:
                TaobaoRouter.openProductPage(this, mOrderStatus.getAuctionId());
                break;
        }
    }

    private void loadOrderStatusForResult() {
        showLoading();
        BuyInfoLoader.loadBuyInfo(getTaskManager(), mBuyInfo.getBookId(), AccountHelper.getUserId(), new BuyInfoLoader.BuyInfoCallback() {
            @Override
            public void onOrderLoaded(final BuyOrderInfo orderInfo) {
                handleOrderResult(orderInfo);
            }

            @Override
            public void onNeedPurchase() {
                finishWithCancel();
            }

            @Override
            public void onError() {
                // A load error is passed on as null, which shows the not-bought state and records
                // no event.
                handleOrderResult(null);
            }
        });
    }

    private void handleOrderResult(BuyOrderInfo orderInfo) {
        hideLoading();
        if (orderInfo != null) {
            // The event is recorded for any loaded order, paid or not, tagged with the launch
            // source passed to launch.
            final HashMap<String, String> map = new HashMap<>(10);
            map.put("src", mSrc);
            map.put("trade", String.valueOf(orderInfo.getTradeStatus()));
            map.put("bid", orderInfo.getBookId());
            map.put("orderid", orderInfo.getBizOrderId());
            map.put("productid", orderInfo.getAuctionId());
            map.put("uid", AccountHelper.getUserId());
            UTRecordApi.recordEventWithParams("BuyAssistActivity", "cl_jump_buy", map);
        }
        if (orderInfo != null && orderInfo.isPaid()) {
            finishWithOrder(orderInfo);
        } else {
            showNotBuyState();
        }
    }

    private void showNotBuyState() {
        mTipView.setText(R.string.book_not_buy_tip);

        // The not-buy button is widened to full width and relabelled "continue reading". It keeps
        // its id, so a click still runs checkNotBuyResult.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNotBuyButton.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mNotBuyButton.setVisibility(View.VISIBLE);
        mNotBuyButton.setLayoutParams(layoutParams);

        mNotBuyButton.setText(R.string.book_buy_continue_read);
        mNotBuyButton.setBackgroundResource(mNightMode ? R.drawable.book_buy_button_continue_night : R.drawable.book_buy_button_continue_day);
        mNotBuyButton.setTextColor(ContextCompat.getColorStateList(this, mNightMode ? R.color.book_buy_ok_text_color_night : R.color.book_buy_ok_text_color_day));

        mBoughtButton.setVisibility(View.GONE);
        mLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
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
        // Passing 0 for both animations removes the closing transition for every finish path.
        overridePendingTransition(0, 0);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //                                                            Not Buy
    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void checkNotBuyResult() {
        showLoading();
        BuyInfoLoader.loadBuyInfo(getTaskManager(), mBuyInfo.getBookId(), AccountHelper.getUserId(), new BuyInfoLoader.BuyInfoCallback() {
            @Override
            public void onOrderLoaded(BuyOrderInfo orderInfo) {
                hideLoading();
                // From the not-buy button, an unpaid order or a load error finishes quietly, with
                // no listener call.
                if (orderInfo != null && orderInfo.isPaid()) {
                    finishWithOrder(orderInfo);
                } else {
                    finish();
                }
            }

            @Override
            public void onNeedPurchase() {
                finishWithCancel();
            }

            @Override
            public void onError() {
                hideLoading();
                finish();
            }
        });
    }

    private void finishWithOrder(final BuyOrderInfo orderInfo) {
        // The activity finishes before the listener gets the order.
        finish();
        if (mBuyListener != null) {
            mBuyListener.onOrderResult(orderInfo);
        }
    }

    private void finishWithCancel() {
        hideLoading();
        finish();
        if (mBuyListener != null) {
            mBuyListener.onBuySuccess();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //                                                            Polling Task
    //------------------------------------------------------------------------------------------------------------------------------------------------

    private class PollingTask extends TimerTask {

        /**
         * The countdown starts at 3 for each new task. Ticks at 0 s, 1 s and 2 s show 3, 2 and 1
         * on a disabled button, and the tick at 3 s re-enables the button and cancels the
         * schedule.
         */
        public volatile int count = 3;

        PollingTask() {
        }

        public void clearCount() {
            count = 0;
        }

        @Override
        public void run() {
            // The tick runs on the timer thread, so the view changes are posted to the main
            // thread.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (count > 0) {
                        mBoughtButton.setText(getString(R.string.book_buy_bought_time, count));
                        mBoughtButton.setEnabled(false);

                        --count;
                    } else {//倒计时结束，恢复按钮并停止定时器
                        mNotBuyButton.setVisibility(View.VISIBLE);

                        mBoughtButton.setText(getString(R.string.book_buy_bought));
                        mBoughtButton.setEnabled(true);

                        if (future != null) {
                            future.cancel(true);
                            future = null;
                        }
                    }
                }
            });
        }
    }

    private View mLayout;
    /**
     * A single-thread scheduled executor that runs PollingTask; it is shut down in onDestroy.
     */
    ScheduledExecutorService mTimer = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("BuyAssistTimer"));
    private PollingTask mPollingTask = new PollingTask();
    private Future future;

    private View.OnClickListener mClickListener = new SafeClickListener() {
        @Override
        public void onValidClick(View v) {
            final int id = v.getId();
            if (id == R.id.book_buy_bought) {
                // Pressing "bought" reopens the shop page and restarts the countdown. mJumpedToBuy
                // is already true, so the next resume reuses the stored mOrderStatus instead of
                // reloading it.
                startPollingAndJump();
            } else if (id == R.id.book_buy_not_buy) {
                checkNotBuyResult();
            }
        }
    };
}
