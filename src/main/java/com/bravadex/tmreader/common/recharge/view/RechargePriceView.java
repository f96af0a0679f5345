/*
 * Shows a titled grid of recharge prices with either a list of notes or a single tip line, and
 * reports which price the user taps. loadPrices drives it: a UI-thread task hides the view and
 * shows any prices cached for the current user, a worker-thread task requests fresh prices and
 * saves them to the cache, and a final UI-thread task shows the fresh prices. rechargeInfo is the
 * shared result that the two loaders write and showPrices, bindPriceGrid and updateTipsVisibility
 * read. The view stays hidden until one of the loads yields prices.
 */
package com.bravadex.tmreader.common.recharge.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.ui.common.WrapContentGridView;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.recharge.cache.RechargeCache;
import com.bravadex.tmreader.common.recharge.model.RechargePrice;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;
import com.bravadex.tmreader.common.recharge.source.RechargeDataSource;
import com.bravadex.tmreader.common.recharge.source.RechargeRepository;
import com.bravadex.tmreader.ui.SafeItemClickListener;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值价格信息view
 */
public class RechargePriceView extends LinearLayout {

    private Context mContext;
    private RechargeTipsView tipsView;
    private WrapContentGridView priceGridView;
    private TextView mTitleText;
    private TextView instructionText;
    private TextView tipText;
    private PriceGridAdapter priceAdapter ;
    private PriceSelectListener priceSelectListener;
    /**
     *  用于充值价格信息查询
     */
    private RechargeDataSource dataSource;
    /**
     * 缓存查询出来的充值价格信息
     */
    private RechargePrices rechargeInfo = null;
    private boolean nightMode;
    /**
     * Chooses between the notes list and the single tip line in updateTipsVisibility; the choice
     * takes effect at the next showPrices.
     */
    private boolean tipsVisible = true;
    /**
     * 记录加载价格时传入的key
     */
    private String priceKey;
    /**
     * Set when the first loadPrices task has shown cached prices, so the last task knows onFinish
     * was already called; that task then resets it to false for the next load.
     */
    private boolean cacheShown = false;
    /**
     * Handed to the adapter on each bindPriceGrid, not straight to cells that are already built.
     */
    private int columns = 3;

    public RechargePriceView(Context context) {
        super(context);
        init(context);
    }

    public RechargePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargePriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_recharge_price, this, true);
        setOrientation(VERTICAL);
        mTitleText = (TextView) findViewById(R.id.title);
        instructionText = (TextView) findViewById(R.id.instruction_text);
        priceGridView = (WrapContentGridView) findViewById(R.id.recharge_price_gridview);
        tipsView = (RechargeTipsView) findViewById(R.id.tips_view);
        tipText = (TextView) findViewById(R.id.tip_text);
        // A transparent selector, so the only highlight comes from the selected state each cell
        // sets on its price layout.
        priceGridView.setSelector(new ColorDrawable(0));
        priceGridView.setOnItemClickListener(itemClickListener);
        // Night mode is read once, when the view is built, and every later colour choice in this
        // view uses that value.
        nightMode = DisplayHelper.isNightMode();
    }

    /**
     * 是否需要显示标签
     */
    public void setTipsViewVisible(boolean visible) {
        tipsVisible = visible;
    }

    /**
     * 设置充值价格被点击监听器
     *
     * @param listener
     *            价格选择监听器
     */
    public void setOnRechargePriceClickListener(PriceSelectListener listener) {
        priceSelectListener = listener;
    }

    public void setColumns(int val) {
        columns = val;
        // The grid's column count changes at once; the adapter only learns the new value at the
        // next bindPriceGrid.
        priceGridView.setNumColumns(val);
    }

    /**
     * Highlights the tapped price first, then offers it to the listener. Only when there is no
     * listener, or it returns false, does the view fall back to reportPriceSelected.
     */
    protected void onPriceClick(RechargePrice item) {
        if (item != null) {
            priceAdapter.setSelectedPrice(item);

            boolean processed = false;
            if (priceSelectListener != null) {
                processed = priceSelectListener.onPriceSelected(item);
            }
            if (!processed) {
                reportPriceSelected(item);
            }
        }
    }

    /**
     * 构造价格点击的统计参数
     */
    private void reportPriceSelected(RechargePrice item) {
        if (item == null) {
            return;
        }
        String priceId = item.getPriceId();
        Map<String, Object> filters = new HashMap<>();
        filters.put("priceId", priceId);
    }

    /**
     * 加载充值价格，先显示本地缓存，再在工作线程中重新获取
     *
     * @param key
     *            价格信息对应的key
     * @param callback
     *            加载回调
     */
    public void loadPrices(final String key, final PriceRequestCallback callback) {
        priceKey = key;
        // 充值信息加载task管理者
        TaskManager taskManager = new TaskManager(CommonUtils.addPackagePrefix("RequestRechargePrice"), true);
        taskManager.next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object arg1) {
                // Hidden until showPrices finds data, so a user with no cache sees nothing while
                // the request runs.
                setVisibility(GONE);
                if (callback != null) {
                    callback.onStart();
                }
                // With a cache, the view is shown and onFinish(true) is called here; the final
                // task still refreshes the grid but skips onFinish.
                boolean loaded = loadCachedPrices(key);
                if (loaded) {
                    showPrices(key, loaded);
                    cacheShown = true;
                    if (callback != null) {
                        callback.onFinish(loaded);
                    }
                }

                return arg1;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public Object onExecute(TaskManager taskManager, Object arg1) {
                // Returns a Boolean that the next task receives as its result argument.
                return Boolean.valueOf(fetchPrices(key));
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager manager, Object result) {
                // A missing result counts as failure. When the fetch fails, showPrices does
                // nothing, so cached prices already on screen stay shown.
                boolean isFetched = result != null && (boolean) result;
                showPrices(key, isFetched);

                // Example: with no cache and a failed fetch, onFinish(false) is called here and
                // the view stays GONE. With a cache, this call is skipped because onFinish(true)
                // already ran.
                if (!cacheShown && callback != null) {
                    callback.onFinish(isFetched);
                }

                cacheShown = false;

                return result;
            }
        }).execute();
    }

    /**
     * 从本地缓存读取当前用户的充值价格信息
     */
    boolean loadCachedPrices(String key) {
        // Cache entries are looked up per user and per key, so a different account reads a
        // different entry.
        String userIdentify = AccountHelper.getUserId();
        rechargeInfo = RechargeCache.loadPrices(userIdentify,key);
        // Success needs both an object and prices inside it; an entry without prices counts as no
        // cache.
        return rechargeInfo != null && rechargeInfo.hasPrices();
    }

    /**
     *
     * @return true表示请求充值信息成功,false表示请求失败
     */
    boolean fetchPrices(String key) {
        // The repository is created lazily on the first fetch and reused for later loads.
        if (dataSource == null) {
            dataSource = new RechargeRepository(MelneTroApplication.getAppContext());
        }

        String userIdentify = AccountHelper.getUserId();

        // Runs on the worker thread and overwrites rechargeInfo, which the next UI-thread task
        // reads; a failed fetch therefore also replaces any cached data held in this field.
        rechargeInfo = dataSource.getItemList(key);
        boolean isFetched = rechargeInfo != null && rechargeInfo.hasPrices();

        // Only a result with prices is written back to the cache, so a failed request leaves the
        // cached entry as it was.
        if (isFetched) {
            RechargeCache.savePrices(userIdentify, key, rechargeInfo.getKey());
        }
        return isFetched;
    }

    /*
     * 刷新充值列表view.
     */
    private void showPrices(String key, boolean isSuccess) {
        // Does nothing on failure, leaving visibility and the grid as they were.
        if (isSuccess && rechargeInfo != null) {
            setVisibility(VISIBLE);

            // 是否夜间模式
            if (nightMode) {
                mTitleText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.order_text_color_night));
                tipText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tips_text_color_night));
            } else {
                mTitleText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.order_text_color));
                tipText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tips_text_color));
            }


            bindPriceGrid(key);

            // 刷新tipsView
            updateTipsVisibility();
        }
    }


    private void updateTipsVisibility() {

        // Precondition: rechargeInfo is non-null, which showPrices checks before calling this.
        if (tipsVisible) {
            tipText.setVisibility(View.GONE);

            // 刷新tipsView
            List<String> tipsList = rechargeInfo.getNotes();
            // A missing or empty notes list hides the notes view too, so in that case neither form
            // of tip shows.
            if (tipsList != null && !tipsList.isEmpty()) {
                tipsView.setVisibility(View.VISIBLE);
                // 是否夜间模式
                tipsView.setNightMode(nightMode);
                tipsView.setData(tipsList);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.VISIBLE);
            // 刷新tipsView
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 填充价格列表控件
     */
    private void bindPriceGrid(String key) {
        if (rechargeInfo == null) {
            return;
        }

        // The adapter is created and attached once; later loads only push new settings and data
        // into it.
        if (priceAdapter == null) {
            priceAdapter = new PriceGridAdapter(mContext);
            priceGridView.setAdapter(priceAdapter);
        }
        priceAdapter.setColumns(columns);
        priceAdapter.setNightMode(nightMode);
        // setData triggers the rebind, so columns and night mode are set first, in time for newly
        // created cells.
        priceAdapter.setData(rechargeInfo.getPrices());// 设置充值页面内容
    }

    private SafeItemClickListener itemClickListener = new SafeItemClickListener() {
        @Override
        public void onValidItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // Casts the adapter's item, which PriceGridAdapter holds as a RechargePrice.
                RechargePrice item = (RechargePrice) adapter.getItem(position);
                onPriceClick(item);
            }
        }
    };

    /**
     * 充值价格被点击监听器
     */
    public interface PriceSelectListener {

        /**
         * 充值价格被点击回调, 返回布尔值
         *
         * @param item
         *            被点击充值价格项
         * @return <code>true</code> 表示处理此点击事件，<code>false</code>不处理
         */
        boolean onPriceSelected(RechargePrice item);
    }

    /**
     * Per load, onStart is called once at the start and onFinish once, with true if cached or
     * fetched prices were shown.
     */
    public interface PriceRequestCallback {
        void onStart();
        void onFinish(boolean isSuc);
    }
}
