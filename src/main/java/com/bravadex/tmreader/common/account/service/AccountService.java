/*
 * Account service contract implemented by BaseAccountManager and reached through
 * AccountManagerHolder. It covers login entry points, the current account and its state, and
 * listener registration for account changes.
 */
package com.bravadex.tmreader.common.account.service;

import android.content.Context;

import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountActionHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.ui.ResultCallback;

/**
 * 账户的管理接口，可以获取账户相关的数据和状态
 */
public interface AccountService {

    /**
     * 登录
     */
    public void login(Context context, LoginOptions options);
    /**
     * The listener variant reports a result code; AccountHelper.runAfterLogin treats 0 as success
     * and runs its action.
     */
    public void login(Context context, LoginOptions options, OnLoginResultListener listener);

    public void loginWithAction(final AccountActionHolder loginAction, final ResultCallback<Account> loginCallback);
    public void loginWithAction(final AccountActionHolder loginAction, final Runnable afterLogin, final ResultCallback<Account> loginCallback);

    /**
     * 获取当前账户
     * 注意：如需检测是否已激活和是否登录，请调用{@link #isActivated()}和{@link #isLoggedIn()}
     */
    public Account getAccount();

    public void clearAccount();

    /**
     * 是否已经激活，即有有效的账户信息了
     */
    public boolean isActivated();

    /**
     * BaseAccountManager answers this from the stored account's isTypeTwo, and isActivated from
     * its isValid.
     */
    public boolean isLoggedIn();

    public void refreshAccount();

    /**
     * 注册账户状态变化的监听
     */
    public void addAccountListener(OnAccountStatusChangedListener accountStatusChangedListener);

    /**
     * 取消账户状态变化的监听
     */
    public void removeAccountListener(OnAccountStatusChangedListener listener);
}
