/*
 * Per-account record of which bookshelf gifts have been claimed, kept in a private
 * SharedPreferences file. A lazily created singleton opens the file from the application context
 * and retries on each call if that context was not yet available. It reads the current account's
 * uid each time. Entries use the key uid@giftType, e.g. u1@g, holding 1 once claimed.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.service.AccountService;

/**
 * 专用于书签页面礼物书架赠送领取状态存储
 */
public class BookMarkGiftStore {

    private static BookMarkGiftStore instance;

    // 礼物领取状态存储
    private SharedPreferences preferences;

    private AccountService userAccount;

    private BookMarkGiftStore() {
        initPreferences();
        userAccount = AccountManagerHolder.getAccountManager();
    }

    /**
     * Called again from each public method because the application context may still be null when
     * the singleton is built.
     */
    private void initPreferences() {
        if (preferences == null) {
            final Context appContext = MelneTroApplication.getAppContext();
            if (appContext != null) {
                preferences = appContext.getSharedPreferences("book_mark_gift_type_sp",
                        Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BookMarkGiftStore getInstance() {
        if (instance == null) {
            instance = new BookMarkGiftStore();
        }
        return instance;
    }

    public synchronized boolean putGiftType(final String giftType, final int type) {
        if (TextUtils.isEmpty(giftType)) {
            return false;
        }

        initPreferences();
        // 获取当前用户账号id，用bus字段作为唯一标识
        final String busid = userAccount.getAccount().uid;
        // Only type 1 is ever stored, and nothing is written without a non-empty uid, so
        // hasGiftType can test for 1 against a default of 0.
        if (preferences != null && !TextUtils.isEmpty(busid) && type == 1) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                // apply updates the in-memory values at once and writes to disk in the background,
                // so hasGiftType sees the value immediately.
                edit.putInt(busid + "@" + giftType, type).apply();
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasGiftType(final String giftType) {
        if (TextUtils.isEmpty(giftType)) {
            return false;
        }

        initPreferences();
        // 获取当前用户账号id，用bus字段作为唯一标识
        final String busid = userAccount.getAccount().uid;
        if (preferences != null && !TextUtils.isEmpty(busid)) {
            // Absent keys read as 0, so unclaimed gifts and entries stored under other accounts'
            // uids give false.
            return preferences.getInt(busid + "@" + giftType, 0) == 1;
        }
        return false;
    }
}
