/*
 * Reacts to each received broadcast in three steps. It first refreshes the cached network info in
 * DeviceInfo. If any network is connected and the current account is not yet active, it activates
 * the account. Last, it asks UpdateManager for an update check whenever Wi-Fi is not connected.
 */
package com.melnetro.android.core.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravadex.android.utils.NetworkUtils;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.model.Account;
import com.melnetro.android.core.network.base.DeviceInfo;
import com.melnetro.android.features.update.UpdateManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceInfo.getInstance().refreshNetworkInfo();

        if (NetworkUtils.isNetworkConnected()) {
            Account account = AccountManager.getAccount();
            if (!account.isActivated()) {
                account.activate();
            }
        }

        if(!NetworkUtils.isWifiConnected()){
            UpdateManager.getInstance().checkUpdate();
        }

    }

}
