/*
 * Provides the shared account manager through a LazyValue whose create hook ignores its extras and
 * builds an AccountManager bound to the application context, so callers never construct the
 * manager themselves.
 */
package com.bravadex.tmreader.common.account;

import com.bravadex.android.utils.LazyValue;
import com.bravadex.tmreader.app.MelneTroApplication;

/**
 * 保存一个单例{@code BaseAccountManager}。
 */
public final class AccountManagerHolder {

    private static final LazyValue<BaseAccountManager> sManager = new LazyValue<BaseAccountManager>() {
        @Override
        protected BaseAccountManager create(Object... extras) {
            return createAccountManager(extras);
        }

        protected BaseAccountManager createAccountManager(Object... extras) {
            return new AccountManager(MelneTroApplication.getAppContext());
        }
    };

    /**
     * 返回一个单例{@code BaseAccountManager}对象。
     *
     * @return {@code BaseAccountManager}对象
     */
    public static BaseAccountManager getAccountManager() {
        return sManager.get();
    }

}
