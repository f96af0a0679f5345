/*
 * Starts at most one automatic login per stored flag: autoLogin asks the shared account manager to
 * log in when nobody is logged in and key_need_auto_login is still true, then clears that flag.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;

import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.service.AccountService;

public class AccountAutoLogin {

    /**
     * 是否正在登录
     */
    public static boolean isLoginPending(Context context) {
        return false;
    }

    /**
     * The flag defaults to true when unset and is cleared right after login starts, whatever its
     * outcome, so later calls do nothing until something sets it back.
     */
    public static void autoLogin(Context context) {
        AccountService am = AccountManagerHolder.getAccountManager();
        if (!am.isLoggedIn()
                && PreferenceUtils.getBoolean("key_need_auto_login", true)) {
            LoginOptions options = new LoginOptions.Builder().setFrom(1).build();
            am.login(MelneTroApplication.getAppContext(), options);
            PreferenceUtils.setBoolean("key_need_auto_login", false);
        }
    }

    public static void addLoginListener(Context context, final OnLoginResultListener listener) {
    }

    public static void clear() {
    }

}
