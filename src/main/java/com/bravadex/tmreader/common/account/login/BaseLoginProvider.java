/*
 * Shared state for platform login providers. start records the callback that subclasses report to.
 * A weak reference points at the helper Activity they may finish. isAccountValid is the success
 * check applied to the resulting account.
 */
package com.bravadex.tmreader.common.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.bravadex.tmreader.common.account.service.LoginProvider;
import com.melnetro.android.AppConfig;

import java.lang.ref.WeakReference;

public abstract class BaseLoginProvider implements LoginProvider {
    protected static final boolean DEBUG = AppConfig.DEBUG;

    protected LoginCallback callback;
    protected WeakReference<Activity> activityRef;

    @Override
    public void start(Context context, LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {

    }

    protected void finishActivity() {
        // The weak reference lets the Activity be collected; a cleared or finishing Activity is
        // left alone.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    protected boolean isAccountValid(Account account) {
        // A returned account is accepted only when it carries a non-empty openId.
        return account != null
                && !TextUtils.isEmpty(account.openId);
    }
}
