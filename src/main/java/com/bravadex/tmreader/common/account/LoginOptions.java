/*
 * Login screen options, built through Builder and turned into an Intent. Builder holds defaults
 * and setters. build() fills in a default login source and copies every field into LoginOptions.
 * createLoginIntent writes each field as an extra under its own key and picks launch flags from
 * the kind of context.
 */
package com.bravadex.tmreader.common.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class LoginOptions {

    /**
     * Launch flags, applied by createLoginIntent only when greater than zero.
     */
    final int flags;

    public UserAccountAction loginSrc;
    private int loginFormat = 1;

    private final boolean userSettingForLogin;
    private final boolean thirdLogin;
    private int from = 0;
    /**
     * Defaults to 1; AccountHelper.runAfterLogin asks for 2 through the builder.
     */
    public int transitionType = 1;

    private boolean hideActivity;

    //登录后首次信息关联
    private boolean firstBind;


    private LoginOptions(Builder builder) {
        loginSrc = builder.loginSrc;
        flags = builder.flags;
        userSettingForLogin = builder.userSettingForLogin;
        thirdLogin = builder.thirdLogin;
        transitionType = builder.transitionType;
        from = builder.from;
        loginFormat = builder.loginFormat;
        hideActivity = builder.hideActivity;
        firstBind = builder.firstBind;
    }

    public static class Builder {
        private UserAccountAction loginSrc;
        private int extraFlags = 0;
        private int flags = 0;

        private boolean userSettingForLogin = true;
        public boolean thirdLogin = true;
        private int transitionType = 1;
        private int from = 0;

        private int loginFormat = 1;

        private boolean hideActivity = false;

        //登录后首次信息关联
        private boolean firstBind = false;

        public Builder setLoginFormat(int loginFormat) {
            this.loginFormat = loginFormat;
            return this;
        }

        public Builder setFrom(int from) {
            this.from = from;
            return this;
        }

        public Builder setTransitionType(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        /**
         * 隐藏登录页面
         */
        public Builder setHideActivity() {
            hideActivity = true;
            return this;
        }

        /**
         * 登录后首次信息关联
         */
        public Builder setFirstBind() {
            firstBind = true;
            return this;
        }

        public LoginOptions build() {
            // Without an explicit source the login is tagged as a LOGIN action with "native" and
            // "unknown", so built options carry a non-null source.
            if (loginSrc == null) {
                loginSrc = new UserAccountAction(UserAccountAction.UserAccountActionEnum.LOGIN, "native", "unknown");
            }
            return new LoginOptions(this);
        }
    }

    public static Intent createLoginIntent(Context context, LoginOptions options) {
        Intent intent = new Intent();
        if (options != null) {
            // Each option becomes an extra under its own key; with null options no extras are set
            // and only the flag logic below applies.
            intent.putExtra("intent_extra_key_login_src", options.loginSrc);
            intent.putExtra("intent_extra_key_user_setting_for_login", options.userSettingForLogin);
            intent.putExtra("intent_extra_key_third_login", options.thirdLogin);
            intent.putExtra("intent_extra_key_transition_type", options.transitionType);
            intent.putExtra("intent_extra_key_from", options.from);
            intent.putExtra("intent_extra_key_login_format", options.loginFormat);
            intent.putExtra("intent_extra_key_hide_activity", options.hideActivity);
            //登录后首次信息关联
            intent.putExtra("intent_extra_key_login_first_bind", options.firstBind);
        }
        // An Activity context keeps the flags as given. Any other context also gets
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
        // activity. For example, a Service context with flags 0 yields only
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Activity) {
            if (options != null && options.flags > 0) {
                intent.setFlags(options.flags);
            }
        } else {
            if (options != null && options.flags > 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | options.flags);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }


}
