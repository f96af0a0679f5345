/*
 * Runs the Alipay-account login screen. It restores login parameters from fragment arguments sent
 * as JSON text, picks and inflates a layout when the base class supplies none, then binds the
 * inherited view fields before running the shared view setup. The class reports page views and
 * button taps to user tracking. Its click handling either swaps to the Taobao login fragment or
 * opens a help page in a web view with the typed account attached. After a short delay it scrolls
 * the form container so the lower controls come into view.
 */
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.ui.helper.FragmentHelper;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.WidgetExtension;
import com.ali.user.mobile.utils.ResourceUtil;
import com.ali.user.mobile.utils.StringUtil;
import com.ali.user.mobile.webview.WebViewActivity;
import com.alibaba.fastjson.JSON;
import com.ut.mini.UTAnalytics;

public class AlipayUserLoginFragment extends AliUserLoginFragment {

    /**
     * Render start time in milliseconds, taken from the "startTime" argument. After initParams it
     * is always a positive value.
     */
    public long mRenderStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    /**
     * The "key_loginParam" argument holds LoginParam as JSON text, which is the form
     * BindActivity.setFragmentArgs writes. If the argument is absent or empty, mLoginParam keeps
     * whatever value it already had, and the register flags on mLoginBusiness fall back to false
     * and an empty account.
     */
    private void initParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String string = (String) bundle.get("key_loginParam");
            if (!TextUtils.isEmpty(string)) {
                mLoginParam = JSON.parseObject(string, LoginParam.class);
            }

            if (mLoginParam != null) {
                mLoginBusiness.isFromRegist = mLoginParam.isFromRegister;
            }

            mLoginBusiness.utFromRegist = bundle.getBoolean("ut_from_register");
            mLoginBusiness.registAccount =
                    null == mLoginParam ? "" : mLoginParam.loginAccount;

            mRenderStartTime = bundle.getLong("startTime");
        }

        // Bundle.getLong returns 0 for a missing "startTime", and a missing bundle skips the read
        // entirely. Both cases fall through to the current clock, so the value never stays at 0.
        if (mRenderStartTime <= 0) {
            mRenderStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String fragment_name = null;
        // A layout name saved under "key_fragment_alipay" takes priority over the default layouts.
        if (savedInstanceState != null) {
            fragment_name = savedInstanceState.getString("key_fragment_alipay");
        }

        View createView = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the base class wins. Only when it returns null is a layout inflated: the
        // saved name is resolved through ResourceUtil, and otherwise isTaobaoApp picks one of two
        // layouts. Any inflation exception is swallowed and leaves createView null, which
        // afterSetContentView then ignores.
        if (createView == null) {
            try {
                if (StringUtil.isBlank(fragment_name)) {
                    if (DataProviderFactory.getDataProvider().isTaobaoApp()) {
                        createView = inflater.inflate(R.layout.alipayuser_login_fragment, container, false);
                    } else {
                        createView = inflater.inflate(R.layout.base_alipayuser_login_fragment, container, false);
                    }
                } else {
                    createView = inflater.inflate(ResourceUtil.getLayoutId(fragment_name), container, false);
                }
            } catch (Exception e) {
            }
        }
        afterSetContentView(createView);
        return createView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker records the activity's page leaving before it records "Page_Login2"
        // appearing, so each resume is logged as a new appearance.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(getActivity());
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(getActivity(), "Page_Login2");
    }


    /**
     * Fills the view fields inherited from the base class. The password box is used without a null
     * check, so every layout chosen in onCreateView must contain userPasswordInput.
     */
    protected void afterSetContentView(View createView) {
        if (createView != null) {
            mLoginFindPwd = (TextView) createView.findViewById(R.id.loginFindPwd);
            mTitleBar = (AUTitleBar) createView.findViewById(R.id.titlebar);
            mSwitchUserLogin = (TextView) createView.findViewById(R.id.switchLogin);
            mAccountCompleteTextView = (AUAutoCompleteTextView) createView
                    .findViewById(R.id.userAccountInput);
            mRegistNewTV = (TextView) createView.findViewById(R.id.registNewUser);
            mLoginButton = (Button) createView.findViewById(R.id.loginButton);
            mLoginButtonLayout = (LinearLayout) createView.findViewById(R.id.aliuser_login_button_layout);
            mPasswordInputBox = (AUPwdInputBox) createView.findViewById(R.id.userPasswordInput);
            mPasswordInputBox.setPasswordVisibleStateChangeListener(new AUPwdInputBox.PasswordVisibleStateChangeListener(){
                @Override
                public void onPasswordVisible(boolean visible) {
                    if(visible){
                        UserTrackAdapter.sendControlUT("Page_Login2", "Button-ShowPwd");
                    }
                }
            });

            try {
                // A lookup failure here is only logged, and mViewContainers may stay null.
                // setScrollerHight checks for that.
                mViewContainers = createView.findViewById(R.id.viewContainers);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // afterViews must run only after every field above is bound, because it uses them.
            afterViews();
        }
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The register link is hidden after the base setup, so it stays hidden whatever afterViews
        // in the base class set.
        mRegistNewTV.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. This override then adds the switch-login and
        // help-button actions.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.switchLogin) {
            switchTaoFragment();
        } else if (id == R.id.aliuser_title_bar_right_button) {
            UserTrackAdapter.sendControlUT("Page_Login2", "Button-Help");
            String addr;
            // A site value of 3 selects the first help address, and every other site value selects
            // the second one.
            int site = DataProviderFactory.getDataProvider().getSite();
            if (site == 3) {//cbu 站点
                addr = "https://gcx.1688.com/cbu/aniuwireless/portal.htm?pageId=244585&_param_digest_=c799a11f30d42adb7117001321218160";
            } else {
                addr = "https://ihelp.taobao.com/pocket/visitorServicePortal.htm?from=n_signin_alipay";
            }

            //拼装账号
            String account = getAccount();
            if (!TextUtils.isEmpty(account)) {
                // Both base addresses already carry a query string, so the account is joined with
                // "&". With no account typed, the address is used unchanged.
                addr = addr + "&bizUserName=" + account;
            }

            // WebViewActivity receives the address in the "UrlKey" extra.
            Intent intent = new Intent(mAttachedActivity, WebViewActivity.class);
            intent.putExtra("UrlKey", addr);
            startActivity(intent);
        }
    }


    /**
     * Hides the keyboard and logs the tap. It hides the fragment tagged "aliuser_alipay_login"
     * only if it is visible. It then shows the custom Taobao fragment when WidgetExtension
     * supplies a fully customized login fragment, and the standard one otherwise.
     */
    private void switchTaoFragment() {
        mActivityHelper.hideInputMethod();
        UserTrackAdapter.sendControlUT("Page_Login2", "Button-ChooseTaobaoLogin");

        Fragment alipayFragment = mFragmentManager.findFragmentByTag("aliuser_alipay_login");
        if (alipayFragment != null && alipayFragment.isVisible()) {
            mFragmentManager.beginTransaction().hide(alipayFragment).commit();
        }

        if (WidgetExtension.widgetExtension != null && WidgetExtension.widgetExtension.getFullyCustomizeLoginFragment() != null) {
            FragmentHelper.switchTaobaoCustomFragment(mFragmentManager);
        } else {
            FragmentHelper.switchTaobaoFragment(mFragmentManager);
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.ALIPAY_ACCOUNT;
    }


    /**
     * Positions are read 100 ms after the call rather than at once. The scroll offset is the
     * switch link's top on screen when that view exists, and otherwise the password box's top plus
     * 40. For example, a password box at y=600 with no switch link gives scrollTo(0, 640).
     */
    @Override
    public void setScrollerHight() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int[] location = new int[2];
                if (mPasswordInputBox != null) {
                    mPasswordInputBox.getLocationOnScreen(location);
                    int heitht = location[1] + 40;
                    if (mSwitchUserLogin != null) {
                        int[] location1 = new int[2];
                        mSwitchUserLogin.getLocationOnScreen(location1);
                        heitht = location1[1];
                    }
                    if (mViewContainers != null) {
                        mViewContainers.scrollTo(0, heitht);
                    }
                }

            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        // The visibility listener and the field are cleared before the base teardown, so the
        // anonymous listener no longer holds this fragment.
        if(mPasswordInputBox != null){
            mPasswordInputBox.setPasswordVisibleStateChangeListener(null);
            mPasswordInputBox = null;
        }
        super.onDestroy();
    }

}
