/*
 * Shows the price list for one recharge mode in a grid, cached per user and mode and then
 * refreshed from the network. loadPrices follows the same three steps as the mode list: a UI step
 * showing a valid cached copy, a worker fetch that saves a valid reply, and a UI step that redraws
 * on success and calls onFinish only if the cache step did not. priceInfo and pricesShown are
 * shared between the steps, and one PriceGridAdapter is kept and refilled each time. A grid click
 * marks the item selected, then goes to the PriceClickListener, which decides whether the local
 * report runs.
 */
package com.melnetro.android.core.recharge.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.app.AppState;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.recharge.b.RechargeStorage;
import com.melnetro.android.core.recharge.b.a.RechargePriceInfo;
import com.melnetro.android.core.recharge.b.a.RechargePriceItem;
import com.melnetro.android.core.recharge.b.c.RechargeDataSource;
import com.melnetro.android.core.recharge.b.c.RechargeDataSourceImpl;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.WrapContentGridView;
import com.melnetro.android.ui.ItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值金额View
 */

public class RechargePriceView extends LinearLayout {
    private Context mContext;

    private TextView mTitleText;
    private TextView instructionText; // 通知文案
    private WrapContentGridView priceGrid;
    private RechargeTipsView tipsView;
    private RechargeDataSource dataSource;

    private TextView tipText;  // 充值tips
    private PriceClickListener priceClickListener; // 金额列表 点击监听

    private boolean isNightMode;

    private RechargePriceInfo priceInfo = null;

    private PriceGridAdapter priceAdapter;

    /**
     * True shows the tips list from priceInfo and hides tipText; false shows the fixed tipText and
     * hides the list.
     */
    private boolean tipsViewVisible = true;  // tips显示view或者文字
    /**
     * Set when the cache step has already called onFinish; reset to false at the end of each load.
     */
    private boolean pricesShown = false;  // 当前是否显示金额列表
    /**
     * Default of 3; setColumns changes the grid at once and the adapter on the next showPriceList.
     */
    private int columns = 3; // 一行显示项数

    private String currentMode; // 当前充值方式

    public RechargePriceView(Context context) {
        super(context);
        init(context);
    }

    public RechargePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Inflated attached to this view, so the findViewById calls below search its own children.
        LayoutInflater.from(context).inflate(R.layout.view_recharge_price, this, true);

        setOrientation(VERTICAL);

        mTitleText = (TextView) findViewById(R.id.title);
        instructionText = (TextView) findViewById(R.id.instruction_text);
        priceGrid = (WrapContentGridView) findViewById(R.id.recharge_price_gridview);

        tipsView = (RechargeTipsView) findViewById(R.id.tips_view);
        tipText = (TextView) findViewById(R.id.tip_text);

        priceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        priceGrid.setOnItemClickListener(itemClickListener);

        // Read once here; later night mode changes are not seen by this instance.
        isNightMode = AppState.isNightMode();

    }

    /**
     * 充值金额选中
     */
    protected void onPriceSelected(RechargePriceItem item) {
        if (item != null) {
            // Selection is marked before the listener runs, so it shows even when the listener
            // consumes the click. The grid only has items once showPriceList has created
            // priceAdapter.
            priceAdapter.markSelected(item);

            boolean notify = true;
            if (priceClickListener != null) {
                // 如果有通知外部则以外部为准，否则消费此点击事件
                notify = !priceClickListener.onPriceClick(item);
            }

            if (notify) {
                reportPriceSelected(item);
            }
        }
    }

    /**
     * 统计
     */
    private void reportPriceSelected(RechargePriceItem item) {
        if (item == null) {
            return;
        }
        String priceId = item.getPriceId();
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("priceId", priceId);
    }

    /**
     * 加载金额列表（优先显示本地缓存）
     *
     * @param payTyp        充值方式
     * @param priceListener 加载监听
     */
    public void loadPrices(final String payTyp, final PriceLoadListener priceListener) {
        currentMode = payTyp;
        new TaskManager(ThreadUtils.buildThreadName("RequestRechargePrice"), true)
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object prevResult) {
                        // The view stays hidden until updatePriceUI receives data.
                        setVisibility(GONE);

                        if (priceListener != null) {
                            priceListener.onStart();
                        }

                        // The cache is keyed by user and pay type, so each mode keeps its own
                        // stored prices.
                        boolean isSuccess = loadLocalPrice(payTyp);
                        if (isSuccess) {
                            updatePriceUI(payTyp, isSuccess);
                            pricesShown = true;
                            if (priceListener != null) {
                                priceListener.onFinish(isSuccess);
                            }
                        }
                        return prevResult;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object prevResult) {
                        // Runs off the UI thread; the boolean becomes prevResult of the final
                        // step.
                        boolean isSuccess = fetchRemotePrice(payTyp);
                        return isSuccess;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object prevResult) {
                        boolean isSuccess = false;
                        // Only a non-null true counts as success.
                        if (prevResult != null && (boolean) prevResult) {
                            isSuccess = true;
                        }

                        // On failure nothing is redrawn, so prices already shown from cache stay
                        // visible.
                        updatePriceUI(payTyp, isSuccess);

                        // Cache hit then network failure calls onFinish(true) once, from the first
                        // step; a cache miss calls onFinish here with the network result.
                        if (!pricesShown && priceListener != null) {
                            priceListener.onFinish(isSuccess);
                        }
                        pricesShown = false;
                        return prevResult;
                    }
                }).execute();
    }

    /**
     * 获取本地价格
     */
    boolean loadLocalPrice(String payType) {
        boolean ret = false;
        String uid = AccountUtils.getUserId();
        // Unlike the mode list, an invalid stored copy is not cleared here.
        priceInfo = RechargeStorage.loadPriceInfo(uid, payType);
        if (priceInfo != null && priceInfo.isValid()) {
            ret = true;
        }
        return ret;
    }

    /**
     * 从网络获取价格
     */
    boolean fetchRemotePrice(String payType) {
        boolean ret = false;
        if (dataSource == null) {
            dataSource = new RechargeDataSourceImpl(MelneTroApplication.getAppContext());
        }
        String uid = AccountUtils.getUserId();
        // The request takes only the pay type; a valid reply is saved under this user and type for
        // the next cached load.
        priceInfo = dataSource.fetchPriceInfo(payType);
        if (priceInfo != null && priceInfo.isValid()) {
            RechargeStorage.savePriceInfo(uid, payType, priceInfo.getPayInfo());
            ret = true;
        }
        return ret;
    }

    /**
     * 更新价格UI
     *
     * @param isSuccess 是否获取价格数据成功
     */
    private void updatePriceUI(String payType, boolean isSuccess) {
        // Does nothing on failure or when no price info is held.
        if (isSuccess && priceInfo != null) {
            setVisibility(VISIBLE);

            if (isNightMode) {
                mTitleText.setTextColor(getResources().getColor(R.color.order_text_color_night));
                tipText.setTextColor(getResources().getColor(R.color.tips_text_color_night));
            } else {
                mTitleText.setTextColor(getResources().getColor(R.color.order_text_color));
                tipText.setTextColor(getResources().getColor(R.color.tips_text_color));
            }
            // The list is drawn before the tips; showPriceTips reads priceInfo, which is non-null
            // on this path.
            showPriceList(payType);

            // 展示充值价格tips
            showPriceTips();
        }
    }

    /**
     * 设置 tips 显示view或者文字
     */
    public void setTipsViewVisible(boolean visible) {
        this.tipsViewVisible = visible;
    }

    /**
     * 设置充值价格点击监听
     */
    public void setOnRechargePriceClickListener(PriceClickListener listener) {
        this.priceClickListener = listener;
    }

    /**
     * 设置一行展示列数
     */
    public void setColumns(int columns) {
        // Applied to the grid at once; the adapter gets the value on the next showPriceList.
        this.columns = columns;
        priceGrid.setNumColumns(columns);
    }

    /**
     * 展示充值价格tips
     */
    private void showPriceTips() {
        if (tipsViewVisible) {
            tipText.setVisibility(GONE);
            List<String> tips = priceInfo.getTips();
            if (tips != null && !tips.isEmpty()) {
                tipsView.setVisibility(VISIBLE);
                tipsView.setNightMode(isNightMode);
                tipsView.setData(tips);
            } else {
                tipsView.setVisibility(GONE);
            }
        } else {
            tipText.setVisibility(VISIBLE);
            tipsView.setVisibility(GONE);
        }
    }

    /**
     * 展示充值价格列表
     */
    private void showPriceList(String payType) {
        if (priceInfo != null) {
            // The adapter is created and attached once, then refilled by setData on every update,
            // so the grid keeps one adapter across loads and mode changes.
            if (priceAdapter == null) {
                priceAdapter = new PriceGridAdapter(mContext);
                priceGrid.setAdapter(priceAdapter);
            }
            priceAdapter.setColumns(columns);
            priceAdapter.setNightMode(isNightMode);
            priceAdapter.setData(priceInfo.getPriceItems());
        }
    }

    /**
     * Takes the item from the grid's adapter at the clicked position and routes it through
     * onPriceSelected.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                RechargePriceItem item = (RechargePriceItem) adapter.getItem(position);
                onPriceSelected(item);
            }
        }
    };

    /**
     * Return true to consume the click; false lets reportPriceSelected run.
     */
    public interface PriceClickListener {
        public boolean onPriceClick(RechargePriceItem item);
    }

    /**
     * For a single load onStart is called once, and onFinish once, either after a cache hit or
     * after the network step.
     */
    public interface PriceLoadListener {
        void onStart();

        void onFinish(boolean success);
    }
}
