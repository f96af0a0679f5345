/*
 * Refreshes the bookshelf repository whenever the account manager reports an account change. The
 * constructor builds one listener. init registers it and unregister removes that same instance, so
 * both calls must be made on the same object. Each change posts two refreshes to the main looper.
 */
package com.bravadex.tmreader.business.bookshelf.flutter;

import android.os.Handler;
import android.os.Looper;

import com.bravadex.tmreader.business.bookshelf.data.ShelfDataRepository;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;

public class AccountChangeRefresher {

    private OnAccountStatusChangedListener accountListener;

    public AccountChangeRefresher() {
        accountListener = new OnAccountStatusChangedListener() {
            @Override
            public void onAccountChanged(Account from, Account to) {
                // Each change gets its own main-looper Handler, so both refreshes run on the UI
                // thread, one after 300 ms and a second after 2000 ms. unregister does not cancel
                // posts that are still pending.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShelfDataRepository.getInstance().onRefresh(8, true);
                    }
                }, 300);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShelfDataRepository.getInstance().onRefresh(8, true);
                    }
                }, 2000);
            }
        };
    }

    public void init() {
        // 注册账户变化的监听
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
    }

    public void unregister() {
        AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);
    }

}
