/*
 * Base activity for the recharge screens. In onCreate it registers itself with the shared
 * RechargeManager, and in onDestroy it removes itself, so the manager can track which recharge
 * screens are open. Subclasses report an outcome through the three report methods. Each one builds
 * a RechargeResult with code 1 for success, -1 for failure or 0 for cancel, and hands it to the
 * manager. Only the success path also calls closeAll.
 */
package com.bravadex.tmreader.common.recharge.activity;

import android.os.Bundle;

import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.recharge.core.RechargeManager;
import com.bravadex.tmreader.common.recharge.core.RechargeResult;

/**
 * 充值功能基础 {@link Activity}，提供了充值结果相关的通用方法<br/>
 * 包括:<br/>
 * <ul>
 * <li>添加自身到 {@link RechargeManager}</li>
 * <li>从 {@link RechargeManager} 中移除自身</li>
 * <li>上报充值成功事件</li>
 * <li>上报充值失败事件</li>
 * <li>上报充值取消事件</li>
 * </ul>
 */
public  class RechargeBaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, and the matching removal happens in
        // onDestroy, so the manager tracks this screen for its whole lifetime.
        RechargeManager.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RechargeManager.getInstance().removeActivity(this);
    }

    /**
     * 上报充值成功事件，充值界面会关闭
     */
    protected void reportSuccess() {
        RechargeResult result = new RechargeResult();
        result.setResultCode(1);
        RechargeManager.getInstance().setResult(result);
        // The result is stored first, and then the manager closes every recharge screen it is
        // tracking, including this one.
        RechargeManager.getInstance().closeAll();
    }

    /**
     * 上报充值失败事件，充值界面不会关闭
     */
    protected void reportFailure() {
        RechargeResult result = new RechargeResult();
        result.setResultCode(-1);
        RechargeManager.getInstance().setResult(result);
    }

    /**
     * 上报充值取消事件，充值界面不会关闭
     */
    protected void reportCancel() {
        RechargeResult result = new RechargeResult();
        result.setResultCode(0);
        RechargeManager.getInstance().setResult(result);
    }
}
