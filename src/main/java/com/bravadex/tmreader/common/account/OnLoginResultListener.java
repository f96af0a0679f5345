package com.bravadex.tmreader.common.account;

import com.melnetro.android.NoProGuard;

/**
 * 登录结果回调。
 */
public interface OnLoginResultListener extends NoProGuard {

    /**
     * 登录成功
     */
    int SUCCESS = 0;
    /**
     * 登录失败
     */
    int FAILED = -1;
    /**
     * 登录取消
     */
    int CANCELD = -2;

    /**
     * 监听：登录结果返回
     */
    void onResult(int loginResult);
}
