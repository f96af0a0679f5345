// Stand-in for the ali-user login SDK's base login form. Its subclass inflates the form and binds
// the views; this base wires the buttons. The sign-in service can't be had, so the login button
// ends in the SDK's "login failed" broadcast, and a sign-in never succeeds.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.helper.ActivityUIHelper;
import com.ali.user.mobile.login.LoginBusiness;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;

public abstract class AliUserLoginFragment extends BaseFragment implements View.OnClickListener {

    protected LoginParam mLoginParam;
    protected final LoginBusiness mLoginBusiness = new LoginBusiness();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected Activity mAttachedActivity;
    protected ActivityUIHelper mActivityHelper;
    protected FragmentManager mFragmentManager;

    protected TextView mLoginFindPwd;
    protected AUTitleBar mTitleBar;
    protected TextView mSwitchUserLogin;
    protected AUAutoCompleteTextView mAccountCompleteTextView;
    protected TextView mRegistNewTV;
    protected Button mLoginButton;
    protected LinearLayout mLoginButtonLayout;
    protected AUPwdInputBox mPasswordInputBox;
    protected View mViewContainers;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedActivity = getActivity();
        mActivityHelper = new ActivityUIHelper(mAttachedActivity);
        mFragmentManager = getFragmentManager();
    }

    /** The subclass inflates its own form. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void afterViews() {
        mLoginButton.setOnClickListener(this);
        mSwitchUserLogin.setOnClickListener(this);
        View helpButton = mTitleBar.findViewById(R.id.aliuser_title_bar_right_button);
        if (helpButton != null) {
            helpButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {
            LocalBroadcastManager.getInstance(mAttachedActivity.getApplicationContext())
                    .sendBroadcast(new Intent("com.ali.user.sdk.login.FAIL"));
        }
    }

    protected String getAccount() {
        return mAccountCompleteTextView == null ? null : mAccountCompleteTextView.getText().toString().trim();
    }

    public abstract LoginType getLoginType();

    /** Scrolls the form so that the input in use stays above the keyboard. */
    public void setScrollerHight() {
    }
}
