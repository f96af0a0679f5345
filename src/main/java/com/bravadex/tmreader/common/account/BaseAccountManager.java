/*
 * Base for the account service: subclasses supply the AccountProvider that stores the account and
 * a reset hook. This class derives activation and login state from the stored account, keeps a set
 * of change listeners, and fetches guest accounts. updateAccount compares a new account with the
 * stored one, resets, saves, then notifies listeners on the UI thread with the old and freshly
 * read account. Adding and removing listeners synchronizes on lock, while updateAccount
 * synchronizes on the instance.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.melnetro.android.AppConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户的管理类，可以获取账户相关的数据和状态，以及同步请求账户
 */
public abstract class BaseAccountManager implements AccountService {
    protected Context mContext;

    private final Object lock = new Object();
    private boolean initialized = false;

    protected abstract AccountProvider getAccountStore();

    protected abstract void onAccountReset();

    private Collection<OnAccountStatusChangedListener> listeners;

    public BaseAccountManager(Context context) {
        // Keeping the application context means the manager holds no Activity for its whole
        // lifetime.
        mContext = context.getApplicationContext();
        listeners = new HashSet<>();
    }

    @Override
    public boolean isActivated() {
        // Activation means the stored account passes isValid, the same check requestGuestAccount
        // applies before returning an account.
        return getAccount().isValid();
    }

    @Override
    public boolean isLoggedIn() {
        return getAccount().isTypeTwo();
    }

    public String encrypt(String src) {
        return getAccountStore().getAccountValue(src);
    }

    @Override
    public void addAccountListener(OnAccountStatusChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            // Duplicate registrations are ignored, so each listener is called once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeAccountListener(OnAccountStatusChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    synchronized void updateAccount(Account account) {
        // A null account becomes an empty Account, so null stores an empty account unless the
        // current one already counts as the same.
        if (account == null) {
            account = new Account();
        }
        Account oldAccount = getAccount();
        // An account that isSameAs the stored one causes no reset, save or notification.
        if (account.isSameAs(oldAccount)) {
            return;
        }
        AccountProvider accountStore = getAccountStore();
        accountStore.hasAccount();
        // onAccountReset runs before the new account is saved. Listeners receive getAccount() read
        // after the save, so they see what the store now returns.
        onAccountReset();
        accountStore.saveAccount(account);
        notifyAccountChanged(oldAccount, getAccount());
    }

    /**
     * 同步向服务器请求一个游客账户
     *
     * @return 请求到的有效账户，失败时为null
     */
    Account requestGuestAccount() {
        // Builds a timestamped parameter map and passes it with sign key 2 to
        // RequestParams.buildRequestParams before the blocking load; AccountHelper calls this from
        // a worker-thread task.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));
        HashMap<String, String> params = RequestParams
                .buildRequestParams(requestParams, SignConstants.getSignKey(2));

        Account account = null;
        StringResponseInfo stringResponseInfo = StringLoader.loadStringWithParams(
                APIConstants.getAccountGenerateUrl(), params);
        if (AppConfig.DEBUG) {
            LogUtils.debug("AccountAPI", "syncRequestGuestAccount response = " + stringResponseInfo);
        }
        // A null response, a non-success response, a JSON parse error or an account failing
        // isValid all leave the result null.
        if (stringResponseInfo != null && stringResponseInfo.isSuccess()) {
            String result = stringResponseInfo.getData();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String userId = jsonObject.optString("userId");
                String tsid = jsonObject.optString("tsid");
                // Guest accounts are built with type 1, the uid from userId and the session from
                // tsid.
                account = new Account.AccountBuilder()
                        .setType(1)
                        .setUid(userId)
                        .setSession(tsid).build();
                if (!account.isValid()) {
                    account = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (AppConfig.DEBUG) {
                LogUtils.debug("AccountAPI", "syncRequestGuestAccount result = " + account);
            }
        }
        return account;
    }

    protected void notifyAccountChanged(final Account oldAccount, final Account newAccount) {
        // With no listeners nothing is posted to the UI thread.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        MelneTroApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looping over a toArray snapshot lets a listener add or remove listeners during
                // dispatch without disturbing the loop.
                for (Object object : listeners.toArray()) {
                    if (object instanceof OnAccountStatusChangedListener) {
                        ((OnAccountStatusChangedListener) object).onAccountChanged(oldAccount, newAccount);
                    }
                }
            }
        });
    }
}
