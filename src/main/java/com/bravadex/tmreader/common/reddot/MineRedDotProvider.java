/*
 * Registers the mine page's red dots with the red dot manager and ties account switching to them.
 * When the manager is ready, it adds a counting group holding a FeedbackRedDot and registers an
 * account listener. That listener dispatches an event of type 2 whenever the user id changes
 * between accounts, and FeedbackRedDot clears itself on that event. createProvider wraps the class
 * as an app service, so AppServiceManager can create it as a ManagerListener.
 */
package com.bravadex.tmreader.common.reddot;

import android.text.TextUtils;

import com.bravadex.tmreader.app.AppServiceManager;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.ui.reddot.CountingRedDotGroup;
import com.bravadex.tmreader.ui.reddot.RedDotEvent;
import com.bravadex.tmreader.ui.reddot.RedDotManager;

/**
 * 我的页面小红点逻辑类
 */
public class MineRedDotProvider implements RedDotManager.ManagerListener {

    /**
     * Built lazily in onManagerReady and kept, so later calls reuse the same listener object
     * instead of building a new one.
     */
    private OnAccountStatusChangedListener accountListener;

    @Override
    public void onManagerReady(RedDotManager manager) {
        CountingRedDotGroup redDotGroup = new CountingRedDotGroup("group_mine");
        redDotGroup.addNode(new FeedbackRedDot());

        manager.addNode(redDotGroup);

        if (accountListener == null) {
            accountListener = new OnAccountStatusChangedListener() {
                @Override
                public void onAccountChanged(Account lastAccount, Account currentAccount) {
                    if (!TextUtils.equals(lastAccount.uid, currentAccount.uid)) {
                        RedDotManager.getInstance().dispatchEvent(new RedDotEvent(2));
                    }
                }
            };
        }
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
    }

    public static AppServiceManager.AppService<RedDotManager.ManagerListener> createProvider() {
        return new AppServiceManager.AbstractAppService<RedDotManager.ManagerListener>() {
            @Override
            public RedDotManager.ManagerListener create(Object... args) {
                return new MineRedDotProvider();
            }

            @Override
            public Class<RedDotManager.ManagerListener> getServiceClass() {
                return RedDotManager.ManagerListener.class;
            }
        };
    }
}
