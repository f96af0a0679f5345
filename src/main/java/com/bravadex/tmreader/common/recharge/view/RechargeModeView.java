/*
 * Compound view showing payment modes in a grid with a title and a tips area. loadRechargeModes
 * chains three tasks. A UI-thread step hides the view and shows modes cached for the current user.
 * A worker step requests fresh modes with the cached version and saves them on success. A final
 * UI-thread step shows whatever the worker got. rechargeInfo is shared by all three steps and
 * payModeReady ensures the callback's onFinish fires once per load. Taps go first to an optional
 * listener that may intercept them before startPay.
 */
package com.bravadex.tmreader.common.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.recharge.cache.RechargeCache;
import com.bravadex.tmreader.common.recharge.model.RechargeMode;
import com.bravadex.tmreader.common.recharge.model.RechargeModes;
import com.bravadex.tmreader.common.recharge.source.RechargeDataSource;
import com.bravadex.tmreader.common.recharge.source.RechargeRepository;
import com.bravadex.tmreader.ui.SafeItemClickListener;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.List;

/**
 * 充值方式视图
 */
public class RechargeModeView extends LinearLayout {

    private TextView titleView;
    private RechargeTipsView tipsView;
    private GridView modeGridView;

    private Context mContext;
    private RechargeDataSource rechargeDataSource;
    private OnRechargeModeClickListener rechargeModeClickListener;

    /**
     * Read once in init, so the view keeps the theme it was created with.
     */
    private boolean nightMode;
    /**
     * Read only when the grid is built, so set it before loading finishes.
     */
    private boolean presentTextVisible = true;
    /**
     * Read only in showTips, so changing it after content is shown has no effect until the next
     * load.
     */
    private boolean tipsVisible = true;

    /**
     * True when the cache step has already reported onFinish. The last step then skips its own
     * report and resets this flag.
     */
    private boolean payModeReady = false;

    /**
     * Written by the cache step on the UI thread and by the worker step on the worker thread, then
     * read by showContent.
     */
    private RechargeModes rechargeInfo = null;

    public RechargeModeView(Context context) {
        super(context);
        init(context);
    }

    public RechargeModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Inflated without attaching, then added explicitly as the only child.
        View mView = LayoutInflater.from(context).inflate(R.layout.view_recharge_mode, this, false);
        addView(mView);

        tipsView = (RechargeTipsView) mView.findViewById(R.id.tips_view);
        titleView = (TextView) mView.findViewById(R.id.recharge_mode_title);

        modeGridView = (GridView) mView.findViewById(R.id.recharge_mode_gridview);
        // A transparent selector removes the grid's default press highlight.
        modeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        modeGridView.setOnItemClickListener(itemClickListener);

        nightMode = DisplayHelper.isNightMode();
    }

    /**
     * 设置标题是否隐藏
     */
    public void setTitleVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置提示语是否隐藏
     */
    public void setTipsVisible(boolean tipsVisible) {
        this.tipsVisible = tipsVisible;
    }

    /**
     * 设置充值方式点击事件监听器，支持在点击后拦截跳转事件
     *
     * @param rechargeModeItemClickListener 点击事件监听器
     */
    public void setOnRechargeModeClickListener(OnRechargeModeClickListener rechargeModeItemClickListener) {
        this.rechargeModeClickListener = rechargeModeItemClickListener;
    }

    /**
     * 设置赠币文案是否可见
     */
    public void setPresentTextVisible(boolean visible) {
        this.presentTextVisible = visible;
    }


    private SafeItemClickListener itemClickListener = new SafeItemClickListener() {
        @Override
        public void onValidItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // The adapter's item at the tapped position is a RechargeMode, since the grid's
                // adapter is always a RechargeModeAdapter built from the mode list.
                RechargeMode mode = (RechargeMode) adapter.getItem(position);
                onModeSelected(mode);
            }
        }
    };

    /**
     * Protected so a subclass can change what a tap does. A null mode is ignored.
     */
    protected void onModeSelected(RechargeMode mode) {
        if (mode == null) {
            return;
        }

        // 是否拦截点击事件
        boolean isIntercept = false;
        // A listener returning true stops startPay from running.
        if(rechargeModeClickListener != null){
            isIntercept = rechargeModeClickListener.onRechargeModeClick(mode);
        }

        if (!isIntercept) {
            startPay(mode);
        }
    }

    private void startPay(RechargeMode mode) {
        if (mContext != null && mContext instanceof Activity) {
            String modeId = mode.getModeId();
            // 按充值方式ID区分，目前各分支均无实际操作
            if (!"1".equals(modeId)) {
                "4".equals(modeId);
            }
        }
    }

    public interface OnRechargeModeClickListener{
        /**
         * 充值方式点击事件
         *
         * @param mode 当前点击的充值方式
         * @return <code>true</code>表示拦截点击事件，需要自行处理后续逻辑，
         *         <code>false</code>按默认方式处理
         */
        boolean onRechargeModeClick(RechargeMode mode);
    }

    /**
     * onStart fires in the first step. onFinish fires once, with true as soon as cached or fetched
     * modes are shown.
     */
    public interface RechargeModeCallback {
        void onStart();

        void onFinish(boolean success);
    }

    /**
     * 异步方式加载充值方式
     */
    public void loadRechargeModes(final RechargeModeCallback callback){
        // Tasks run in the order added, and each one's return value is passed to the next as o;
        // the last task reads the worker's boolean this way.
        TaskManager taskManager = new TaskManager(CommonUtils.addPackagePrefix("Request_Paymode"));
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // Stays hidden until showContent has modes to display.
                setVisibility(GONE);

                if (callback != null) {
                    callback.onStart();
                }

                // Cached modes are shown immediately, and the server is still asked for fresh data
                // afterwards.
                boolean result = getPayMode();

                if(result) {
                    showContent(result);

                    payModeReady = true;

                    if (callback != null) {
                        callback.onFinish(result);
                    }
                }

                return o;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                return fetchRechargeInfo();
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                // A null value from the worker counts as failure.
                boolean success = false;
                if (o != null) {
                    success = (boolean) o;
                }

                // On failure showContent returns early, so cached modes shown in the first step
                // stay visible.
                showContent(success);

                // Example: cache hit then fetch failure gives onFinish(true) once. A cache miss
                // then fetch success gives onFinish(true) here.
                if (!payModeReady && callback != null) {
                    callback.onFinish(success);
                }

                // Reset so the next load starts without a cached result.
                payModeReady = false;

                return null;
            }
        }).execute();

    }

    /**
     * Loads modes cached for the current user. If none are usable, the stored version is cleared,
     * so the next request is not sent with a version whose cached data is gone.
     */
    private boolean getPayMode() {
        String uid = AccountHelper.getUserId();
        rechargeInfo = RechargeCache.loadModes(uid);

        boolean success = (rechargeInfo != null && rechargeInfo.hasModes());
        if (!success) {
            RechargeCache.clearModesVersion(uid);
        }

        return success;
    }

    private boolean fetchRechargeInfo() {
        if (rechargeDataSource == null) {
            // Created once, with the application context, on first fetch.
            rechargeDataSource = new RechargeRepository(MelneTroApplication.getAppContext());
        }

        String uid = AccountHelper.getUserId();
        String modeVersion = RechargeCache.getModesVersion(uid);
        // 获取充值方式
        rechargeInfo = rechargeDataSource.getPayModes(modeVersion);
        boolean success = (rechargeInfo != null && rechargeInfo.hasModes());
        if (success) {
            // 保存充值方式
            RechargeCache.saveModes(uid, rechargeInfo.getKey());
            // 保存充值方式资源版本
            RechargeCache.saveModesVersion(uid, rechargeInfo.getDefaultModeId());
        }

        return success;
    }

    /**
     * 显示充值方式相关数据
     */
    private void showContent(boolean success) {
        // Also guards against the worker having set rechargeInfo to null.
        if (!success || rechargeInfo == null) {
            return;
        }

        setVisibility(VISIBLE);

        if (nightMode) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text_color_night));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text_color));
        }

        // 显示充值方式列表
        showModeList(rechargeInfo.getModes());

        // 显示充值提示语
        showTips(rechargeInfo.getNotes());
    }

    /**
     * 显示充值方式列表
     *
     * @param modes 充值方式列表数据
     */
    protected void showModeList(List<RechargeMode> modes) {
        // With no modes the existing adapter is left in place.
        if (modes == null || modes.isEmpty()) {
            return;
        }

        // 获取具有默认选择效果的充值方式位置
        String modeId = RechargeCache.getDefaultModeId(AccountHelper.getUserId());
        RechargeMode defaultMode = null;

        if (!TextUtils.isEmpty(modeId)) {
            for (RechargeMode mode : modes) {
                if (TextUtils.equals(modeId, mode.getModeId())) {
                    defaultMode = mode;
                    break;
                }
            }
        }

        if(defaultMode != null){
            // 修正默认选中项位置，始终放在最前面
            modes.remove(defaultMode);
            modes.add(0, defaultMode);
        }

        // A new adapter is built on each call, so the night-mode and present-text settings at that
        // moment apply.
        RechargeModeAdapter adapter = new RechargeModeAdapter(getContext(), modes);
        adapter.setNightMode(nightMode);
        adapter.setPresentTextVisible(presentTextVisible);
        modeGridView.setAdapter(adapter);
    }

    /**
     * 显示充值提示语
     *
     * @param notes 提示语列表
     */
    protected void showTips(List<String> notes) {
        // When tips are turned off, the tips area is hidden even if notes exist.
        if (!tipsVisible) {
            // 隐藏提示语
            tipsView.setVisibility(GONE);
            return;
        }

        if (notes != null && notes.size() > 0) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setNightMode(nightMode);
            tipsView.setData(notes);
        } else {
            tipsView.setVisibility(GONE);
        }
    }

}
