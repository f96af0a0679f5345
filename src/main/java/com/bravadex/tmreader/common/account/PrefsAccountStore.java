/*
 * Persists an Account into account preferences as string values, one key per field, and reads
 * single values back by key. Numbers are stored through String.valueOf, so readers must parse them
 * back; the account source goes into its own key through Account.saveAccountSource.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;

import com.bravadex.tmreader.app.MelneTroApplication;

class PrefsAccountStore implements AccountProvider {

    /**
     * Holds the application context taken in the constructor, so the store does not keep a
     * shorter-lived caller context alive.
     */
    private Context mContext;

    public PrefsAccountStore(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean hasAccount() {
        AccountPreferences.putString(mContext, "key_account_uid", null);
        AccountPreferences.putString(mContext, "key_account_tsid", null);
        AccountPreferences.putString(mContext, "key_account_user_type", null);
        AccountPreferences.putString(mContext, "key_account_access_token", null);
        AccountPreferences.putString(mContext, "key_account_openid", null);
        AccountPreferences.putString(mContext, "key_account_displayname", null);
        AccountPreferences.putString(mContext, "key_account_username", null);
        AccountPreferences.putString(mContext, "key_account_login_type", null);
        AccountPreferences.putString(mContext, "key_account_expires_in", null);
        return true;
    }

    /**
     * Delegates to AccountPreferences.getString2 with the given fallback; getAccountValue passes
     * null as that fallback.
     */
    public String getStringOr(String key, String defaultValue) {
        return AccountPreferences.getString2(mContext, key, defaultValue);
    }

    @Override
    public String getAccountValue(String key) {
        return getStringOr(key, null);
    }

    @Override
    public void saveAccount(Account account) {

        // A null account writes nothing and leaves earlier values in place.
        if (account != null) {
            AccountPreferences.putString(mContext, "key_account_uid", account.uid);
            AccountPreferences.putString(mContext, "key_account_tsid", account.session);
            // Example: type -1 is stored as "-1" and expiresIn 3600 as "3600"; the float balances
            // below become text such as "2.5".
            AccountPreferences.putString(mContext, "key_account_user_type", String.valueOf(account.type));
            AccountPreferences.putString(mContext, "key_account_access_token", account.accessToken);
            AccountPreferences.putString(mContext, "key_account_openid", account.openId);
            AccountPreferences.putString(mContext, "key_account_displayname", account.displayName);
            AccountPreferences.putString(mContext, "key_account_username", account.username);
            AccountPreferences.putString(mContext, "key_account_login_type", String.valueOf(account.loginType));
            AccountPreferences.putString(mContext, "key_account_expires_in", String.valueOf(account.expiresIn));
            AccountPreferences.putString(mContext, "key_account_phone", account.phone);
            AccountPreferences.putString(mContext, "key_account_email", account.email);
            AccountPreferences.putString(mContext, "key_account_portrait", account.portraitUri);
            AccountPreferences.putString(mContext, "key_account_portrait2", account.portraitUri2);
            // Only genderId is saved, not the gender text, since the Account constructor rebuilds
            // that text from genderId.
            AccountPreferences.putString(mContext, "key_account_gender_id", String.valueOf(account.genderId));
            AccountPreferences.putString(mContext, "key_account_province", account.province);
            AccountPreferences.putString(mContext, "key_account_city", account.city);
            AccountPreferences.putString(mContext, "key_account_tao_dou", String.valueOf(account.tDou));
            AccountPreferences.putString(mContext, "key_account_tao_yin_dou", String.valueOf(account.tYDou));

            // Uses the application context from MelneTroApplication rather than mContext; a null
            // source, or one without an action, leaves the previous key_account_src value
            // untouched.
            Account.saveAccountSource(MelneTroApplication.getAppContext(), account.accountSrc);

        }
    }
}
