/*
 * Reacts to each connectivity broadcast by refreshing the cached network state in NetworkParams,
 * dropping an account that is not activated once a connection is up, and cancelling silent update
 * downloads whenever the current network is not Wi-Fi.
 */
package com.bravadex.tmreader.common.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.business.update.UpdateManager;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.network.model.NetworkParams;

/**
 * 监听网络的切换，刷新网络状态，并在非wifi网络下清理静默更新。
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 每次网络更改，就刷新一下本地持有的网络状态
        NetworkParams.getInstance().refreshNetEnv();
        // The account check and the Wi-Fi check are independent, so one broadcast can both clear
        // the account and cancel silent downloads.
        if (NetworkUtils.isNetworkConnected()) {
            AccountService accountService = AccountManagerHolder.getAccountManager();
            if (!accountService.isActivated()) {
                accountService.clearAccount();
            }
        }

        if (!NetworkUtils.isWifiNetwork()) {
            // 清理静默更新
            UpdateManager.getInstance().clearSilentDownload();
        }
    }
}
