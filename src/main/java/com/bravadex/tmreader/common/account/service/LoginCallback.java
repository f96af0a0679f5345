/*
 * Receives the outcome of a provider's login: success with an account, a cancellation, or an error
 * code with a message.
 */
package com.bravadex.tmreader.common.account.service;

import com.bravadex.tmreader.common.account.Account;

/**
 * 账户登录的回调
 */
public interface LoginCallback {
    /**
     * 账户登录成功
     *
     * @param account 登录成功的账户信息
     */
    public void onSuccess(Account account);

    public void onCancel();

    public void onError(int code, String message);
}
