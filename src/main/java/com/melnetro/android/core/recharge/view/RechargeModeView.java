/*
 * Shows the recharge mode list in a grid, filled first from a per-user stored copy and then from
 * the network. loadModes chains three tasks: a UI step that hides the view and shows any valid
 * cached modes, a worker step that fetches fresh modes with the stored token and saves them, and a
 * UI step that redraws on success and reports the finish unless the cache step already did.
 * modeInfo and payModeShown are shared across these steps. A grid click becomes a RechargeModeItem
 * handed to the ModeClickListener, whose return value decides whether local handling runs.
 */
package com.melnetro.android.core.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.app.AppState;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.recharge.b.RechargeStorage;
import com.melnetro.android.core.recharge.b.a.RechargeModeInfo;
import com.melnetro.android.core.recharge.b.a.RechargeModeItem;
import com.melnetro.android.core.recharge.b.c.RechargeDataSource;
import com.melnetro.android.core.recharge.b.c.RechargeDataSourceImpl;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.ItemClickListener;

import java.util.List;

/**
 * 充值方式列表view
 */

public class RechargeModeView extends LinearLayout {
    private Context mContext;

    private boolean isNightMode;

    private TextView titleView;
    private GridView modeGrid;
    private RechargeTipsView tipsView;

    /**
     * Read only when a new adapter is built in showPresentModes, so a change applies on the next
     * UI update.
     */
    private boolean presentTextVisible = true; // 赠送字段显示状态
    /**
     * Read in showTips on each UI update.
     */
    private boolean tipsVisible = true; // 充值tips 显示状态

    private RechargeDataSource dataSource;

    /**
     * Set when the cache step has already called onFinish, so the final step skips a second call;
     * reset to false at the end of every load.
     */
    private boolean payModeShown = false; // 是否已显示过支付方式
    /**
     * Written by getPayMode on the UI thread and by fetchRemotePayMode on the worker thread;
     * updateUI draws whatever it holds at the time.
     */
    private RechargeModeInfo modeInfo = null;

    private ModeClickListener modeClickListener;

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

        // Inflated without attaching, then added as this view's single child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_recharge_mode, this, false);
        addView(view);

        tipsView = (RechargeTipsView) view.findViewById(R.id.tips_view);
        titleView = (TextView) view.findViewById(R.id.recharge_mode_title);

        modeGrid = (GridView) view.findViewById(R.id.recharge_mode_gridview);
        // A transparent selector removes the grid's default pressed highlight.
        modeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        modeGrid.setOnItemClickListener(itemClickListener);

        // Read once here; later night mode changes are not seen by this instance.
        isNightMode = AppState.isNightMode();
    }

    /**
     * 设置标题隐藏
     */
    public void setTitleVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置充值tips 显示状态
     */
    public void setTipsVisible(boolean visible) {
        tipsVisible = visible;
    }

    /**
     * 设置充值方式点击监听
     */
    public void setOnRechargeModeClickListener(ModeClickListener clickListener) {
        this.modeClickListener = clickListener;
    }

    /**
     * 设置赠送字段显示状态
     */
    public void setPresentTextVisible(boolean visible) {
        presentTextVisible = visible;
    }

    /**
     * 充值方式选中
     */
    protected void onItemSelected(RechargeModeItem item) {
        if (item != null) {
            // With no listener the click is handled locally; with one, returning true consumes it
            // and skips handleModeItem. RechargeEnterView returns true, so notify becomes false
            // there.
            boolean notify = true;
            if (modeClickListener != null) {
                notify = !modeClickListener.onModeClick(item);
            }
            if (notify) {
                handleModeItem(item);
            }
        }
    }

    /**
     * 处理充值方式选中
     */
    private void handleModeItem(RechargeModeItem item) {
        if (mContext != null && mContext instanceof Activity) {
            String modeId = item.getModeId();
            if ("1".equals(modeId)) {

            } else {
                if ("4".equals(modeId)) {

                }
            }
        }
    }

    /**
     * 加载充值方式列表（优先显示本地缓存）
     *
     * @param modeListener 加载监听
     */
    public void loadModes(final ModeLoadListener modeListener) {
        new TaskManager(ThreadUtils.buildThreadName("Request_Paymode"))
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object prevResult) {
                        // The view stays hidden until updateUI receives data.
                        setVisibility(GONE);

                        if (modeListener != null) {
                            modeListener.onStart();
                        }

                        // On a cache hit the list is shown at once and success is reported now; on
                        // a miss the loading state lasts until the network step ends.
                        boolean isSuccess = getPayMode();
                        if (isSuccess) {
                            updateUI(isSuccess);
                            payModeShown = true;
                            if (modeListener != null) {
                                modeListener.onFinish(isSuccess);
                            }
                        }
                        return prevResult;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object prevResult) {
                        // Runs off the UI thread; the boolean becomes prevResult of the next step.
                        boolean isSuccess = fetchRemotePayMode();
                        return isSuccess;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public Object onExecute(TaskManager taskManager, Object prevResult) {
                        boolean isSuccess = false;
                        // A null result from the network step counts as failure.
                        if (prevResult != null) {
                            isSuccess = (boolean) prevResult;
                        }
                        // On failure updateUI changes nothing, so a list already drawn from cache
                        // stays on screen.
                        updateUI(isSuccess);
                        // Cache hit then network failure calls onFinish(true) once, from the first
                        // step; cache miss then network success calls onFinish(true) here; miss
                        // and failure calls onFinish(false) here.
                        if (!payModeShown && modeListener != null) {
                            modeListener.onFinish(isSuccess);
                        }
                        payModeShown = false;
                        return null;
                    }
                }).execute();
    }

    /**
     * 获取本地充值方式
     */
    private boolean getPayMode() {
        boolean isSuccess = false;

        String uid = AccountUtils.getUserId();
        modeInfo = RechargeStorage.loadModeInfo(uid);
        if (modeInfo != null && modeInfo.isValid()) {
            isSuccess = true;
        }
        // A missing or invalid stored copy is deleted, so the next load does not read it again.
        if (!isSuccess) {
            RechargeStorage.clearModeInfo(uid);
        }
        return isSuccess;
    }

    /**
     * 从网络获取充值方式
     */
    private boolean fetchRemotePayMode() {
        boolean isSuccess = false;
        if (dataSource == null) {
            dataSource = new RechargeDataSourceImpl(MelneTroApplication.getAppContext());
        }

        String uid = AccountUtils.getUserId();
        // The stored token for this user is sent with the request; on a valid reply both the pay
        // info and the returned token are saved for the next cached load.
        String payToken = RechargeStorage.loadModeToken(uid);
        modeInfo = dataSource.fetchModeInfo(payToken);
        if (modeInfo != null && modeInfo.isValid()) {
            isSuccess = true;
            RechargeStorage.saveModeInfo(uid, modeInfo.getPayInfo());
            RechargeStorage.saveModeToken(uid, modeInfo.getPayToken());
        }
        return isSuccess;
    }

    /**
     * 更新ui
     */
    private void updateUI(boolean isSuccess) {
        // Does nothing on failure or when no mode info is held, leaving visibility as it was.
        if (isSuccess && modeInfo != null) {
            setVisibility(VISIBLE);

            if (isNightMode) {
                titleView.setTextColor(getResources().getColor(R.color.order_text_color_night));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.order_text_color));
            }

            // 展示充值方式
            showPresentModes(modeInfo.getModes());
            // 展示充值tips
            showTips(modeInfo.getTips());
        }
    }

    /**
     * 展示充值方式
     *
     * @param list 充值方式
     */
    protected void showPresentModes(List<RechargeModeItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // 移动上次选择的充值方式至第一位
        String uid = AccountUtils.getUserId();
        String id = RechargeStorage.loadLastModeId(uid);
        RechargeModeItem item = null;
        if (!TextUtils.isEmpty(id)) {
            for (RechargeModeItem rechargePayItem : list) {
                String modeId = rechargePayItem.getModeId();
                if (TextUtils.equals(id, modeId)) {
                    item = rechargePayItem;
                    break;
                }
            }
        }
        // For example with modes A, B, C and a stored id matching C, the list becomes C, A, B;
        // with no stored id or no match the order is kept. The given list is reordered in place.
        if (item != null) {
            list.remove(item);
            list.add(0, item);
        }

        // A new adapter is set on every update, taking the current night and present-text flags.
        ModeAdapter modeAdapter = new ModeAdapter(getContext(), list);
        modeAdapter.setNightMode(isNightMode);
        modeAdapter.setPresentTextVisible(presentTextVisible);

        modeGrid.setAdapter(modeAdapter);
    }

    /**
     * 展示充值tips
     */
    protected void showTips(List<String> tips) {
        // Tips show only when enabled and non-empty; otherwise the tips view is hidden.
        if (tipsVisible) {
            if (tips != null && tips.size() > 0) {
                tipsView.setVisibility(VISIBLE);
                tipsView.setNightMode(isNightMode);
                tipsView.setData(tips);
            } else {
                tipsView.setVisibility(GONE);
            }
        } else {
            tipsView.setVisibility(GONE);
        }
    }

    /**
     * Takes the item from the grid's adapter at the clicked position and routes it through
     * onItemSelected.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                RechargeModeItem item = (RechargeModeItem) adapter.getItem(position);
                onItemSelected(item);
            }
        }
    };

    /**
     * Return true to consume the click and skip the view's own handling.
     */
    public interface ModeClickListener {
        public boolean onModeClick(RechargeModeItem item);
    }

    /**
     * For a single load onStart is called once, and onFinish once, either after a cache hit or
     * after the network step.
     */
    public interface ModeLoadListener {
        void onStart();

        void onFinish(boolean success);
    }
}
