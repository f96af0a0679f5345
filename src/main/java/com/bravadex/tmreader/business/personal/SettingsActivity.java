/*
 * Shows the settings list and handles its actions: account binding, cache clearing, the about
 * page, update checks and logout. onCreate registers an account listener, which calls
 * reloadPreferences on every account change so createPreferences rebuilds the rows. onCreate also
 * starts an async cache-size load and an update check; onDestroy removes the listener. The
 * isClearingCache and isCheckingUpdate flags ignore repeat taps while async work runs, and
 * callbacks check isActivityDestroyed before touching the UI. Logout goes from a confirmation
 * dialog to the account service with a bookmark sync action, and the activity finishes on success.
 */
package com.bravadex.tmreader.business.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bravadex.android.utils.ByteUnitConverter;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.android.utils.WeakProxy;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkSyncManager;
import com.bravadex.tmreader.business.update.UpdateManager;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.utils.CacheManager;
import com.bravadex.tmreader.common.external.push.PushSwitch;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.preference.BasePreferenceActivity;
import com.bravadex.tmreader.common.preference.Preference;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.bravadex.tmreader.ui.drawable.SpinnerDrawable;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class SettingsActivity extends BasePreferenceActivity implements View.OnClickListener, Preference.ClickListener {

    /**
     * True from the start of clearCache until the delayed reset runs; while it is set, a second
     * clear is ignored.
     */
    private boolean isClearingCache;
    /**
     * Set when a finished check finds nothing to install. From then on checkUpdate returns at once
     * for the life of this activity, and the update row has no click listener.
     */
    private boolean isLatestVersion;
    /**
     * The first check goes straight to the server. Later taps first try to install an update that
     * is already known.
     */
    private boolean isFirstUpdateCheck = true;
    private boolean isCheckingUpdate;

    /**
     * Assigned in createPreferences. The cache-size callback and updateCacheSize skip their UI
     * work while it is null.
     */
    private Preference clearCacheItem;
    /**
     * Stored on the activity and handed to CacheManager only through WeakProxy.wrap.
     */
    private ResultCallback<Long> clearCacheCallback;

    private ResultCallback<Account> logoutCallback;

    /**
     * The last known cache size, clamped to zero or more; at zero, clearCache does nothing.
     */
    private long cacheSize;


    private AlertDialog logoutDialog;

    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(Account oldAccount, Account account) {
            reloadPreferences();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
        CacheManager.loadCacheSize(WeakProxy.wrap(clearCacheCallback = new ResultCallback<Long>() {
            @Override
            public void onResult(int code, String errorMessage, Long data) {
                if (isActivityDestroyed() || clearCacheItem == null) {
                    return;
                }
                // A result code of 1 with non-null data is a success. Any other result shows a
                // size of 0, which also removes the row's click listener.
                final long cacheSize = (code == 1 && data != null) ? data : 0;
                updateCacheSize(cacheSize);
            }
        }));
        checkUpdate();
    }

    @Override
    protected List<Preference> createPreferences() {
        // Read when the rows are built, so a pending update shows the img_new mark before any
        // check has run.
        boolean hasNewVersion = UpdateManager.getInstance().hasNewVersion();
        List<Preference> preferences = new ArrayList<>();

        AccountService accountService = AccountManagerHolder.getAccountManager();

        int loginType = accountService.getAccount().loginType;
        // The bind entry appears only for logged-in accounts whose loginType is neither 1 nor 5.
        if (accountService.isLoggedIn() && 1 != loginType && 5 != loginType) {
            preferences.add(new Preference(this, "item_bind_taoabo")
                    .setClickListener(this).setTitle(getString(R.string.bind_taobao)).setBottomDividerEnabled(true).setBottomDividerPrimary(false));
        }

        // Kept in clearCacheItem so updateCacheSize can later change its right text and click
        // listener.
        preferences.add(clearCacheItem = new Preference(this, "item_clear_cache")
                .setClickListener(this).setTitle(getString(R.string.clear_cache)).setBottomDividerEnabled(true).setBottomDividerPrimary(false));
        preferences.add(new Preference(this, "item_about")
                .setClickListener(this).setTitle(getString(R.string.about_us)).setBottomDividerEnabled(true).setBottomDividerPrimary(false));
        preferences.add(new Preference(this, "item_update")
                .setClickListener(this).setTitle(getString(R.string.version_update)).setBottomDividerEnabled(true).setRedPointResId(hasNewVersion ? R.drawable.img_new : 0).setBottomDividerPrimary(false));

        if (AccountManagerHolder.getAccountManager().isLoggedIn()) {
            // The logout row uses its own layout. Its button is found and wired in the bind
            // listener each time the row is bound, so clicks reach onClick(View) rather than
            // onClick2.
            preferences.add(new Preference(this, "item_logout")
                    .setLayoutResId(R.layout.view_settings_logout).setTitle(getString(R.string.logout))
                    .setBottomDividerEnabled(false).setRightArrowVisible(false).setBottomDividerPrimary(false).setBindListener(new Preference.BindListener() {
                        @Override
                        public void onBind(Preference item, View itemView) {
                            if (itemView == null) {
                                return;
                            }
                            View logoutButton = itemView.findViewById(R.id.logout_btn);
                            if (logoutButton == null) {
                                return;
                            }
                            logoutButton.setOnClickListener(SettingsActivity.this);
                        }
                    }));
        }
        return preferences;
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isValidClick()) {
            return;
        }
        if (view.getId() == R.id.logout_btn) {// 登出
            // Logout taps are ignored while an automatic login is still pending.
            if (AccountAutoLogin.isLoginPending(this)) {
                return;
            }
            showLogoutDialog();
            StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_logout");
        }
    }

    @Override
    public boolean onChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Only the push switcher key with a Boolean value changes the push setting; super.onChange
        // runs for every change.
        if (TextUtils.equals(key, "item_push_switcher") && newValue instanceof Boolean) {
            setPushEnabled((Boolean) newValue);
        }
        return super.onChange(preference, newValue);
    }

    @Override
    public boolean onClick2(Preference preference) {
        // Returns false when ClickUtils rejects the click, and true for every key otherwise,
        // including unknown ones.
        if (!ClickUtils.isValidClick()) {
            return false;
        }
        String key = preference.getKey();
        switch (key) {
            case "item_clear_cache":
                clearCache();
                StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_clear_cache");
                break;
            case "item_about":
                ActivityUtils.startActivitySafely(this, new Intent(this, AboutActivity.class));
                ActivityUtils.transitionRight();
                StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_about");
                break;
            case "item_update":
                checkUpdate();
                StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "cl_check_update");
                break;
            case "item_bind_taoabo":
                // The bind entry starts a login with login format 2 from this activity.
                LoginOptions options1 = new LoginOptions.Builder()
                        .setLoginFormat(2).build();
                AccountManagerHolder.getAccountManager().login(this, options1);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a loading view left from logout so it does not outlive the activity.
        dismissLoadingView();
        AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);
    }

    private void updateCacheSize(long cacheSize) {
        // A negative size becomes 0, for example -5 becomes 0. At 0 the row still shows the
        // converted text but loses its click listener, so it cannot start a clear.
        this.cacheSize = Math.max(0, cacheSize);
        if (clearCacheItem != null) {
            clearCacheItem.setRightText(new ByteUnitConverter(this.cacheSize).getText());
            if (this.cacheSize <= 0) {
                clearCacheItem.setClickListener(null);
            } else {
                clearCacheItem.setClickListener(this);
            }
        }
    }

    private void checkUpdate() {
        // The checks run in order: the network is checked first, so an offline tap shows a toast
        // even when the version is already known to be latest.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        if (isLatestVersion || isCheckingUpdate) {
            return;
        }

        // On later taps, if tryInstall returns true the row returns to the new-version state and
        // no new server query is made.
        if (!isFirstUpdateCheck) {
            if (UpdateManager.getInstance().tryInstall(this, false)) {
                isLatestVersion = false;
                updateUpdateItem(false);
                return;
            }
        }

        // Cleared before the request starts, so even an unfinished first check makes later taps
        // try an install first.
        isFirstUpdateCheck = false;
        isCheckingUpdate = true;
        updateUpdateItem(true);

        UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
            @Override
            public void onComplete() {
                // After any completion, installability alone decides the state: when tryInstall
                // returns false the version is marked latest and the row stops responding.
                isCheckingUpdate = false;
                boolean canInstall = UpdateManager.getInstance().tryInstall(SettingsActivity.this, false);

                isLatestVersion = !canInstall;
                updateUpdateItem(false);
            }
        });
    }

    private void updateUpdateItem(boolean progress) {
        final Preference item = findPreference("item_update");
        if (item == null) {
            return;
        }

        // There are three states: in progress shows a spinner with empty text; latest shows the
        // latest-version text with no red point and no click; otherwise the row shows the img_new
        // mark and stays clickable.
        if (progress) {
            setItemLoading(item, true).setRightText("");
        } else if (isLatestVersion) {
            dismissLoadingView();
            item.setRightText(getString(R.string.current_is_latest_version)).setRedPointResId(0).setRightArrowVisible(true).setBindListener(null).setClickListener(null);
        } else {
            item.setRightText("").setRedPointResId(R.drawable.img_new).setRightArrowVisible(true).setBindListener(null).setClickListener(this);
        }
    }

    /**
     * Returns the same item for chaining, or null when given null. Callers check for null before
     * chaining setRightText.
     */
    private Preference setItemLoading(Preference item, boolean loading) {
        if (item == null) {
            return null;
        }
        if (loading) {
            // The loading state swaps the red point for a spinner, starts its animation each time
            // the row is bound, hides the arrow and removes the click listener so the row cannot
            // be tapped again.
            item.setRedPointResId(0).setRedPointDrawable(SpinnerDrawable.createSpinner(this)).setRightArrowVisible(false).setBindListener(new Preference.BindListener() {
                @Override
                public void onBind(Preference item, View itemView) {
                    ViewUtils.startAnimatable(itemView.findViewById(R.id.preference_content_right_red_point));
                }
            }).setClickListener(null);
        } else {
            // Restores the arrow and the click listener and clears the spinner.
            item.setRedPointResId(0).setRedPointDrawable(null).setRightArrowVisible(true).setBindListener(null).setClickListener(this);
        }
        return item;
    }

    private void clearCache() {
        // Does nothing when the size is zero or a clear is already running.
        if (cacheSize <= 0 || isClearingCache) {
            return;
        }
        isClearingCache = true;

        final Preference item = findPreference("item_clear_cache");
        if (item != null) {
            // 显示出菊花
            setItemLoading(item, true).setRightText("");
        }
        CacheManager.clearCache(new ResultCallback<Boolean>() {

            // Set when the callback object is created, just before CacheManager.clearCache is
            // called.
            private long startTime = System.currentTimeMillis();

            @Override
            public void onResult(int code, String errorMessage, Boolean data) {
                if (isActivityDestroyed()) {
                    return;
                }

                // The success toast and the zero size follow whatever result code comes back.
                MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setItemLoading(findPreference("item_clear_cache"), false);

                        showToast(getString(R.string.setting_clear_cache_success));
                        updateCacheSize(0);
                        isClearingCache = false;
                    }
                }, System.currentTimeMillis() - startTime > 500 ? 0 : 500);
            }
        });
    }

    private void showLogoutDialog() {
        // Without a network connection the dialog is never shown.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.account_logout_no_network));
            return;
        }
        // The dialog is built and shown once, then reused and shown again on later taps.
        if (logoutDialog == null) {
            logoutDialog = new AlertDialog.DialogBuilder(this)
                    .setTitle(getResources().getString(R.string.account_logout_dialog_title))
                    .setMessage(getResources().getString(R.string.account_logout_dialog_confirm))
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                    .setPositiveButton(getResources().getString(R.string.logout), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doLogout();
                            StatisticsHelper.UTRecordApi.recordEvent("SettingsActivity", "real_logout");
                        }
                    }).show();
        } else {
            logoutDialog.show();
        }
    }

    /**
     * Shows a loading view, then hands the account service a bookmark sync action and the
     * callback. A result code of 1 finishes the activity; any other code shows the service's
     * message, or a default text when that message is empty.
     */
    private void doLogout() {
        showLoadingView(getString(R.string.account_logout_in));

        final Runnable logoutAction = new Runnable() {
            @Override
            public void run() {
                BookMarkSyncManager.getInstance().syncBookMarks(false);
            }
        };

        // Stored in a field and passed to the service only through WeakProxy.wrap.
        logoutCallback = new ResultCallback<Account>() {
            @Override
            public void onResult(int code, String errorMessage, Account data) {
                if (isActivityDestroyed()) {
                    return;
                }
                dismissLoadingView();

                if (code == 1) {
                    finish();
                } else {
                    showToast(TextUtils.isEmpty(errorMessage) ?
                            getString(R.string.account_logout_fail) : errorMessage
                    );
                }
                // The success or failure line is logged only in debug builds.
                if (AppConfig.DEBUG) {
                    LogUtils.debug("TR", "logout " + (code == 1 ? "success" : "fail"));
                }
            }
        };

        AccountService accountService = AccountManagerHolder.getAccountManager();
        accountService.loginWithAction(null, logoutAction, WeakProxy.wrap(logoutCallback));
    }

    private void setPushEnabled(boolean enabled) {
        PushSwitch.setPushEnabled(this, enabled);
    }
}
