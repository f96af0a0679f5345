/*
 * Static helpers that read and write account values in the private melnetro_account preferences
 * file. Each write commits synchronously before returning.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;
import android.content.SharedPreferences;

class AccountPreferences {

    /**
     * A null value removes the key, which onAccountReset relies on to clear profile fields.
     */
    static void putString(Context context, String key, String value) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
    }

    static String getString2(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * Returns defValue when the key is absent. refreshAccount uses 0L to treat a missing time as
     * long ago.
     */
    static long getLong2(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    static void putLong(Context context, String key, long value) {
        final SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // All account values share the private "melnetro_account" preferences file.
        return context.getSharedPreferences("melnetro_account", Context.MODE_PRIVATE);
    }
}
