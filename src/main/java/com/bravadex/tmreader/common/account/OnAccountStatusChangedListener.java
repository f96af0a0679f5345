package com.bravadex.tmreader.common.account;

import com.melnetro.android.NoProGuard;

/**
 * 帐户状态更改回调。
 */
public interface OnAccountStatusChangedListener extends NoProGuard {
    /**
     * 监听：账户状态改变
     */
    void onAccountChanged(Account oldAccount, Account newAccount);
}
