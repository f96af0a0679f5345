/*
 * Builds the settings list and runs its actions: clear cache, about, update check, account binding
 * and logout. Items are rebuilt from login state in createPreferenceItems and rebuilt again when
 * the account changes. Asynchronous work (cache size, cache clearing, update check, logout)
 * reports back through callbacks. These first check that the activity is still alive, then update
 * the matching PreferenceItem. Boolean flags in the activity stop a second clear or check from
 * starting while one is in flight.
 */
package com.melnetro.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bravadex.android.utils.ByteUnitConverter;
import com.bravadex.android.utils.CallbackUtils;
import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.app.preference.PreferenceActivity;
import com.melnetro.android.app.preference.PreferenceItem;
import com.melnetro.android.common.AsyncDataLoader;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.account.api.Account;
import com.melnetro.android.core.external.push.PushSettings;
import com.melnetro.android.core.log.statistics.tracker.StatisticsLogger;
import com.melnetro.android.features.check.ActivityChecker;
import com.melnetro.android.features.update.UpdateManager;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.Callback;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.ui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class SettingsActivity extends PreferenceActivity
        implements View.OnClickListener, PreferenceItem.PreferenceClickListener {

    private static final String TAG = "SettingsActivity";

    private static final String PREF_BIND_TAOBAO = "item_bind_taoabo";
    private static final String PREF_CLEAR_CACHE = "item_clear_cache";
    private static final String PREF_ABOUT = "item_about";
    private static final String PREF_UPDATE = "item_update";
    private static final String PREF_LOGOUT = "item_logout";
    private static final String PREF_PUSH_SWITCHER = "item_push_switcher";

    private static final String LOG_LOGOUT_CLICK = "cl_logout";
    private static final String LOG_CLEAR_CACHE_CLICK = "cl_clear_cache";
    private static final String LOG_ABOUT_CLICK = "cl_about";
    private static final String LOG_CHECK_UPDATE_CLICK = "cl_check_update";
    private static final String LOG_REAL_LOGOUT = "real_logout";

    /**
     * Kept in a field and passed to CallbackUtils.wrap in onCreate; the result feeds
     * updateCacheSize.
     */
    private Callback<Long> cacheSizeCallback;
    private PreferenceItem cacheItem;
    /**
     * Last known cache size in bytes, never negative; clearCache does nothing while it is 0.
     */
    private long cacheSize;
    private boolean clearingCache;
    private boolean checkingUpdate;
    /**
     * True until the first update check starts, so the first checkUpdate call always runs a full
     * check through UpdateManager.
     */
    private boolean firstUpdateCheck = true;
    /**
     * Once true, checkUpdate returns early for the rest of this activity's life.
     */
    private boolean isLatestVersion;
    private AlertDialog logoutDialog;
    private Callback<AccountInfo> accountCallback;

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(AccountInfo oldAccountInfo, AccountInfo newAccountInfo) {
            // 切换帐号时重新生成相应的PreferenceItem
            refreshPreferenceItems();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy.
        AccountManager.getInstance().addAccountStatusChangedListener(accountListener);
        AsyncDataLoader.loadCacheSize(CallbackUtils.wrap(cacheSizeCallback = new Callback<Long>() {
            @Override
            public void onResult(int errorCode, String errorMessage, Long result) {
                // The callback can arrive after the screen is gone, or before the list has built
                // cacheItem, so both cases are ignored.
                if (isActivityDestroyed() || cacheItem == null) {
                    return;
                }
                long size = 0;
                // The size is used only for error code 1 with a non-null result; anything else
                // shows 0, which also turns off the cache item's click handling.
                if (errorCode == 1 && result != null) {
                    size = result;
                }
                updateCacheSize(size);
            }
        }));

        //每次进入设置页都检查版本更新
        checkUpdate();
    }

    @Override
    protected List<PreferenceItem> createPreferenceItems() {
        // Read once per rebuild to decide whether the update item starts with the img_new icon; a
        // right icon of 0 means no icon.
        boolean hasUpdate = UpdateManager.getInstance().hasNewVersion();
        List<PreferenceItem> items = new ArrayList<>();

        final Account account = AccountManager.getInstance();
        // loginType is read even when logged out; it only matters together with isLogin() below.
        final int loginType = account.getAccountInfo().loginType;

        //已登录且登录类型不是1或5时，在设置项中显示"绑定淘宝会员"来引导用户绑定
        if (account.isLogin()
                && (1 != loginType && 5 != loginType)) {
            items.add(new PreferenceItem(this, PREF_BIND_TAOBAO)
                    .setPreferenceClickListener(this)
                    .setTitle(getString(R.string.bind_taobao))
                    .setShowArrow(true)
                    .setShowDivider(false));
        }

        //清除缓存
        {
            // The field is reassigned on every rebuild, so later cache size updates reach the
            // current item.
            cacheItem = new PreferenceItem(this, PREF_CLEAR_CACHE);
            cacheItem.setPreferenceClickListener(this)
                    .setTitle(getString(R.string.clear_cache))
                    .setShowArrow(true)
                    .setShowDivider(false);
            items.add(cacheItem);
        }

        //关于
        items.add(new PreferenceItem(this, PREF_ABOUT)
                .setPreferenceClickListener(this)
                .setTitle(getString(R.string.about))
                .setShowArrow(true)
                .setShowDivider(false));

        //版本更新
        items.add(new PreferenceItem(this, PREF_UPDATE)
                .setPreferenceClickListener(this)
                .setTitle(getString(R.string.version_update))
                .setShowArrow(true)
                .setRightIcon(hasUpdate ? R.drawable.img_new : 0)
                .setShowDivider(false));

        // The logout row exists only while logged in. Its button is wired in onBindView, because
        // the button lives inside the custom layout view_settings_logout, not on the row.
        if (AccountManager.getInstance().isLogin()) {
            items.add(new PreferenceItem(this, PREF_LOGOUT)
                    .setLayoutResource(R.layout.view_settings_logout)
                    .setTitle(getString(R.string.logout))
                    .setShowArrow(false)
                    .setSelectable(false)
                    .setShowDivider(false)
                    .setBindListener(new PreferenceItem.PreferenceBindListener() {
                @Override
                public void onBindView(PreferenceItem item, View contentView) {
                    if (contentView != null) {
                        View logoutBtn = contentView.findViewById(R.id.logout_btn);
                        if (logoutBtn != null) {
                            logoutBtn.setOnClickListener(SettingsActivity.this);
                        }
                    }
                }
            }));
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // do/while(false) lets each failed check break out, skipping both the dialog and the
        // statistics event.
        do {
            // FlagUtils.canClick() is checked first, so a blocked click is dropped even for the
            // logout button.
            if (!FlagUtils.canClick() || v.getId() != R.id.logout_btn) {
                break;
            }
            if (ActivityChecker.shouldIntercept(this)) {
                break;
            }
            showLogoutDialog();
            StatisticsLogger.onEvent(TAG, LOG_LOGOUT_CLICK);
        } while (false);
    }

    @Override
    public boolean onPreferenceChange(PreferenceItem preference, Object newValue) {
        // Only Boolean values for PREF_PUSH_SWITCHER reach PushSettings; all changes still go on
        // to the base class.
        if (TextUtils.equals(preference.getKey(), PREF_PUSH_SWITCHER) && newValue instanceof Boolean) {
            setPushEnabled((Boolean) newValue);
        }
        return super.onPreferenceChange(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(PreferenceItem preference) {
        // res starts true and becomes false only when the click is handled, so the method returns
        // true for a handled click and false when FlagUtils.canClick() blocks it.
        boolean res = true;
        if (FlagUtils.canClick()) {
            switch (preference.getKey()) {
                case PREF_UPDATE:
                    checkUpdate();
                    StatisticsLogger.onEvent(TAG, LOG_CHECK_UPDATE_CLICK);
                    break;
                case PREF_CLEAR_CACHE:
                    clearCache();
                    StatisticsLogger.onEvent(TAG, LOG_CLEAR_CACHE_CLICK);
                    break;
                case PREF_ABOUT:
                    ActivityHelper.startActivity(SettingsActivity.this, new Intent(SettingsActivity.this, AboutActivity.class));
                    ActivityHelper.applyOpenTransition();
                    StatisticsLogger.onEvent(TAG, LOG_ABOUT_CLICK);
                    break;
                case PREF_BIND_TAOBAO:
                    //跳转到淘宝登录界面
                    LoginParams loginParams = new LoginParams.Builder().setLoginType(2).build();
                    AccountManager.getInstance().login(this, loginParams);
                    break;
                default:
                    break;
            }
            res = false;
        }

        return !res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes sure a loading view left from a pending logout is removed.
        dismissLoadingView();
        AccountManager.getInstance().removeAccountStatusChangedListener(accountListener);
    }

    private void updateCacheSize(long size) {
        // Negative input is clamped; for example, -5 becomes 0.
        cacheSize = Math.max(0, size);
        if (cacheItem != null) {
            cacheItem.setSummary(new ByteUnitConverter(cacheSize).format());
            // An empty cache takes away the item's click listener, so a clear can only be started
            // when there is something to clear.
            if (cacheSize <= 0) {
                cacheItem.setPreferenceClickListener(null);
            } else {
                cacheItem.setPreferenceClickListener(this);
            }
        }
    }

    private void checkUpdate() {
        // No network means no check at all, not even the cached hasUpdate answer below.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(com.melnetro.android.main.R.string.no_network));
            return;
        }
        if (isLatestVersion || checkingUpdate) {
            return;
        }
        // After the first check, if UpdateManager already knows of an update, the new icon is
        // shown without asking again. Otherwise a fresh check runs and the row shows loading until
        // onComplete.
        if (!firstUpdateCheck && UpdateManager.getInstance().hasUpdate(this, false)) {
            isLatestVersion = false;
            updateUpdateItem(false);
        } else {
            firstUpdateCheck = false;
            checkingUpdate = true;
            updateUpdateItem(true);

            UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
                @Override
                public void onComplete() {
                    // onComplete clears the in-flight flag before anything else, so a later
                    // checkUpdate can start a new request.
                    checkingUpdate = false;
                    boolean hasAppUpdate = UpdateManager.getInstance().hasUpdate(SettingsActivity.this, false);
                    // isLatestVersion is set only from this result; on the shortcut path it stays
                    // false.
                    isLatestVersion = !hasAppUpdate;
                    updateUpdateItem(false);
                }
            });
        }
    }

    private void updateUpdateItem(boolean loading) {
        PreferenceItem item = findPreferenceItem(PREF_UPDATE);
        if (item != null) {
            if (loading) {
                // Loading state: the summary is blanked and the row is made unclickable through
                // updateItemView.
                final PreferenceItem currentItem = updateItemView(item, true);
                if (currentItem != null) {
                    currentItem.setSummary("");
                }
            } else {
                if (isLatestVersion) {
                    // Also removes any loading view before showing the latest version text.
                    dismissLoadingView();

                    // With the latest version installed, the row shows a message and loses its
                    // click listener, so tapping it does nothing.
                    item.setSummary(getString(R.string.current_is_latest_version))
                            .setRightIcon(0)
                            .setSelectable(true)
                            .setBindListener((PreferenceItem.PreferenceBindListener) null)
                            .setPreferenceClickListener((PreferenceItem.PreferenceClickListener) null);
                } else {
                    // When an update exists, the row keeps its click listener, so tapping runs
                    // checkUpdate again.
                    item.setSummary("")
                            .setRightIcon(R.drawable.img_new)
                            .setSelectable(true)
                            .setBindListener((PreferenceItem.PreferenceBindListener) null)
                            .setPreferenceClickListener(this);
                }
            }
        }
    }

    /**
     * Switches a row between loading and normal. Loading swaps the icon for a loading drawable,
     * turns off selection and clicks, and hides the red point view on bind. Normal restores
     * selection and this activity as click listener. Null input returns null.
     */
    private PreferenceItem updateItemView(final PreferenceItem item, final boolean loading) {
        if (item == null) {
            return null;
        }
        if (loading) {
            item.setRightIcon(0)
                    .setRightDrawable(ColorUtils.getLoadingDrawable(this))
                    .setSelectable(false)
                    .setBindListener(new PreferenceItem.PreferenceBindListener() {
                        @Override
                        public void onBindView(PreferenceItem prefItem, View contentView) {
                            ViewUtils.hideView(contentView.findViewById(R.id.preference_content_right_red_point));
                        }
                    })
                    .setPreferenceClickListener(null);
        } else {
            item.setRightIcon(0)
                    .setRightDrawable(null)
                    .setSelectable(true)
                    .setBindListener(null)
                    .setPreferenceClickListener(this);
        }
        return item;
    }

    private void clearCache() {
        // Ignores taps while the cache is empty or a clear is still running.
        if (cacheSize <= 0 || clearingCache) {
            return;
        }
        clearingCache = true;

        PreferenceItem item = findPreferenceItem(PREF_CLEAR_CACHE);
        if (item != null) {
            item = updateItemView(item, true);
            if (item != null) {
                item.setSummary("");
            }
        }
        AsyncDataLoader.clearCache(new Callback<Boolean>() {
            // Captured when the callback object is created, just before the clear request starts.
            private long startTime = System.currentTimeMillis();
            @Override
            public void onResult(int err, String msg, Boolean result) {
                if (isActivityDestroyed()) {
                    return;
                }
                // 清除过快时至少延迟500ms再刷新界面
                long delay = 500;
                long nowTime = System.currentTimeMillis();
                if ((nowTime - startTime) > delay) {
                    delay = 0;
                }

                // Posted to the main handler so the UI work runs on the main thread. clearingCache
                // is reset only after the row is restored and the size is set to 0.
                MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        PreferenceItem item = findPreferenceItem(PREF_CLEAR_CACHE);
                        updateItemView(item, false);
                        showToast(getString(R.string.setting_clear_cache_success));
                        updateCacheSize(0);
                        clearingCache = false;
                    }
                }, delay);
            }
        });
    }

    private void showLogoutDialog() {
        // Logout needs a network connection, so without one no dialog is shown.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(com.melnetro.android.main.R.string.account_logout_no_network));
            return;
        }
        // The dialog is built and shown on the first tap, then reused on later taps.
        if (logoutDialog == null) {
            logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.account_logout_dialog_title))
                    .setMessage(getResources().getString(R.string.account_logout_dialog_confirm))
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                    .setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                            StatisticsLogger.onEvent(TAG, LOG_REAL_LOGOUT);
                        }
                    }).show2();
        } else {
            logoutDialog.show();
        }
    }

    private void logout() {
        // The loading view is removed in the callback, or in onDestroy if the activity goes away
        // first.
        showLoadingView(getString(R.string.account_logout_in));
        accountCallback = new Callback<AccountInfo>() {
            @Override
            public void onResult(int errorCode, String errorMessage, AccountInfo info) {
                if (!isActivityDestroyed()) {
                    dismissLoadingView();
                    // Error code 1 closes the settings screen. Other codes show the server
                    // message, or a default text if it is empty.
                    if (errorCode == 1) {
                        finish();
                    } else {
                        String msg = TextUtils.isEmpty(errorMessage) ? getString(R.string.account_logout_fail) : errorMessage;
                        showToast(msg);
                    }
                    if (AppConfig.DEBUG) {
                        Logger.d("TR", "logout " + (errorCode == 1 ?
                                "success" : "fail"));
                    }
                }
            }
        };
        AccountManager.getInstance().logout(null, CallbackUtils.wrap(accountCallback));
    }

    private void setPushEnabled(boolean enabled) {
        PushSettings.setPushEnabled(this, enabled);
    }
}
