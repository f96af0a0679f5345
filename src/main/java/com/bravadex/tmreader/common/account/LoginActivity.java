/*
 * Runs the login screen, or a translucent variant selected by an intent extra that starts login by
 * itself and shows no controls. A click or the automatic start goes through startLogin, which
 * checks the agreement checkbox, the network and per-type app availability, then asks
 * LoginProviderFactory for a provider. On provider success, a TaskManager chain syncs the account
 * on a worker thread and then reports back on the UI thread. Errors and cancels also post to the
 * UI thread. Every exit path goes through finishWithResult or the finish() override, which send
 * one code to AccountManager and set the activity result. The resultSet flag stops finish() from
 * sending a second, cancel code.
 */
package com.bravadex.tmreader.common.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.login.LoginAssistActivity;
import com.bravadex.tmreader.common.account.login.LoginProviderFactory;
import com.bravadex.tmreader.common.account.service.LoginCallback;
import com.bravadex.tmreader.common.account.service.LoginProvider;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.settings.AppSettings;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.wechat.WeChatUtils;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;
import com.taobao.login4android.Login;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 登录页面。
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {


    private TextView taobaoLoginButton;
    private TextView gotoUseButton;
    private CheckBox agreementCheckBox;
    private LoginProvider loginHandler;
    private View backButton;

    /**
     * While true, onClick refuses every button with a toast, so a second login cannot start
     * mid-flow.
     */
    private boolean loggingIn;
    /**
     * Set by finishWithResult just before finish(), so the finish() override skips its own cancel
     * report.
     */
    private boolean resultSet;
    /**
     * Set on provider success and cleared when the sync result arrives, so onResume and onPause do
     * not hide the loading view during the server sync.
     */
    private boolean loginSucceeded;

    private int loginFormat;
    private int from;
    private int loginType;
    /**
     * Code used by the back button and the goto-use button. startLogin resets it to CANCELD, and a
     * failed attempt leaves it at FAILED.
     */
    private int resultCode = OnLoginResultListener.CANCELD;
    private boolean hideActivity;

    /**
     * Drives the translucent mode: 0 makes the next onResume start login and move to 1; at 1 a
     * later onResume closes the activity; provider success sets 2, so that return does not close
     * it before the sync finishes.
     */
    private int pendingAction;

    /**
     * Static, so Login.init runs at most once per process once it succeeds.
     */
    private static volatile boolean sdkInited = false;
    /**
     * False when from is 1, which makes back presses do nothing.
     */
    private boolean backEnabled = true;
    private boolean firstBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Missing extras default to login format 1, from 0, and no hiding and no first bind.
        loginFormat = intent.getIntExtra("intent_extra_key_login_format", 1);
        from = intent.getIntExtra("intent_extra_key_from", 0);
        hideActivity = intent.getBooleanExtra("intent_extra_key_hide_activity", false);
        firstBind = intent.getBooleanExtra("intent_extra_key_login_first_bind", false);
        //状态栏颜色
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setActionBarBackgroundColor(Color.TRANSPARENT);
        setActionBarTitle("");
        super.onCreate(savedInstanceState);
        // Runs on every create; after the first success the static flag returns at once.
        initLoginSdk();
        if (hideActivity) {
            setWindowBackgroundColor(0);
            this.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
            setContentView(R.layout.activity_login_translate);
            // The translucent layout has no agreement checkbox, so isAgreementChecked passes and
            // the automatic login in onResume is not blocked.
            pendingAction = 0;
        } else {
            setContentView(R.layout.activity_login);

            backButton = findViewById(R.id.img_login_back);
            backButton.setOnClickListener(this);
            taobaoLoginButton = (TextView) this.findViewById(R.id.taobao_login);
            taobaoLoginButton.setOnClickListener(this);
            DrawableUtils.applyDefaultToTextView(taobaoLoginButton);
            setupViews(from);
            setStatusBarTintEnabled(true);
            setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.LIGHT);
            setStatusBarTintColor(Color.BLACK);
        }
    }

    private void setupViews(int type) {
        gotoUseButton = (TextView) findViewById(R.id.goto_use);
        // When from is 1, leaving through back and the left action-bar icon is turned off and the
        // goto-use button is the way out. Sliding also stays off until the checkbox is ticked.
        if (type == 1) {
            backEnabled = false;
            setActionBarLeftZoneImageSrc(0);
            gotoUseButton.setVisibility(View.VISIBLE);
            gotoUseButton.setOnClickListener(this);
            setSlideEnabledFlag(false);
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
        } else {
            gotoUseButton.setVisibility(View.GONE);
        }

        View agreementLayout = findViewById(R.id.login_user_agreement);
        agreementLayout.setVisibility(View.VISIBLE);
        TextView agreementView = (TextView) agreementLayout.findViewById(R.id.login_agreement_content);
        agreementView.setOnClickListener(this);
        TextView privacyView = (TextView) agreementLayout.findViewById(R.id.login_privacy_content);
        privacyView.setOnClickListener(this);

        agreementCheckBox = (CheckBox) agreementLayout.findViewById(R.id.login_agreement_checkbox);
        agreementCheckBox.setOnClickListener(this);
        View textTip = agreementLayout.findViewById(R.id.login_agreement_text);
        textTip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        if (loggingIn) {
            showToast(getString(R.string.logging_in_tips));
            return;
        }
        int id = v.getId();
        if (id == R.id.taobao_login) {
            // Type 5 is the only type a click here starts, and it skips the type 3 and type 4
            // checks in startLogin.
            startLogin(5); // 淘宝登录
        } else if (id == R.id.goto_use) {
            onGotoUseClick();
        } else if (id == R.id.login_agreement_content) {
            openUserAgreement();
        } else if (id == R.id.login_agreement_checkbox) {
            onAgreementCheckChanged();
        } else if (id == R.id.login_privacy_content) {
            openPrivacyPolicy();
        } else if (id == R.id.img_login_back) {
            onBackPressed();
        }
    }

    private void onGotoUseClick() {
        // Even the exit without login needs the agreement ticked. It reports resultCode, which is
        // CANCELD unless an earlier attempt failed.
        if (!isAgreementChecked()) {
            showToast(getString(R.string.tips_uncheck_user_agreement));
            return;
        }
        finishWithResult(resultCode);
    }

    private void onAgreementCheckChanged() {
        if (null == agreementCheckBox) {
            return;
        }
        boolean enabled = agreementCheckBox.isChecked();
        if (from == 1) {
            setSlideEnabledFlag(enabled);
            LogUtils.debug("LoginActivity", "set slide:" + enabled);
        }
    }

    private void openUserAgreement() {
        String url = APIConstants.getUserServiceAgreementUrl();
        String title = getString(R.string.login_alibaba_agreement_title);
        BrowserActivity.startWithUrlAndTitle(this, url, title);
    }

    private void openPrivacyPolicy() {
        String url = APIConstants.getPrivacyProtectionAgreementUrl();
        String title = getString(R.string.login_alibaba_privacy_title);
        BrowserActivity.startWithUrlAndTitle(this, url, title);
    }

    @Override
    public void onBackPressed() {
        // When back is disabled (from == 1), back presses are ignored. The result is set first, so
        // the finish() that the platform's back may call does not report a cancel as well.
        if (backEnabled) {
            finishWithResult(resultCode);
            super.onBackPressed();
        }
    }

    private boolean isAgreementChecked() {
        // A missing checkbox counts as accepted, which is the case in the translucent layout.
        return null == agreementCheckBox || agreementCheckBox.isChecked();
    }

    private void startLogin(final int loginType) {
        if (!isAgreementChecked()) {
            showToast(getString(R.string.tips_uncheck_user_agreement));
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        // 微信登录
        if (loginType == 3 && !WeChatUtils.isWeChatAvailable(getApplicationContext())) {
            showToast(getString(R.string.weixin_not_installed));
            return;
        }

        // QQ 登录
        if (loginType == 4) {
            // QQ login goes ahead if either the factory enables third-party login or QQ is
            // installed.
            if (LoginProviderFactory.isThirdPartyLoginEnabled() || LoginProviderFactory.isQqInstalled()) {
                // QQ 登录可用，继续
            } else {
                showToast(getString(R.string.qq_not_installed));
                return;
            }
        }

        // Releases the previous provider and any pending assist callback before a new provider
        // replaces loginHandler.
        release();

        this.loginType = loginType;
        resultCode = OnLoginResultListener.CANCELD;
        setLoggingIn(true);
        loginHandler = LoginProviderFactory.createProvider(loginType);
        loginHandler.start(this, new LoginCallback() {

            @Override
            public void onSuccess(final Account account) {
                // Marks success so that returning to this activity in translucent mode does not
                // close it before the sync completes.
                pendingAction = 2;
                if (AppConfig.DEBUG) {
                    LogUtils.debug("TRLogin", "login taobao on success " + account);
                }
                loginSucceeded = true;
                // Keeps the loading view and the click block up for the sync, which runs after
                // this callback returns.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoggingIn(true);
                    }
                });
                new TaskManager("login_sync").next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object obj) {
                        // Runs on a worker thread; its return value becomes obj in the next task.
                        return AccountSync.getInstance().syncAccountToServer(account, loginFormat, firstBind);
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object obj) {
                        // A destroyed activity can show no toast and set no result, so the task
                        // passes the result on untouched.
                        if (isActivityDestroyed()) {
                            return obj;
                        }
                        String msg = null;
                        boolean success = false;
                        loginSucceeded = false;
                        setLoggingIn(false);
                        // Only an AccountResultTypes.Result whose success flag is set counts as a
                        // login. A null or other object is treated as a failure with the generic
                        // message.
                        if (obj instanceof AccountResultTypes.Result) {
                            AccountResultTypes.Result result = (AccountResultTypes.Result) obj;
                            success = result.success;
                            if (success) {
                                finishWithResult(OnLoginResultListener.SUCCESS);
                            } else {
                                // The server's message is shown when it has one; otherwise the
                                // generic login-failed text is shown.
                                msg = TextUtils.isEmpty(result.msg) ? getString(R.string.login_fail) : result.msg;
                                resultCode = OnLoginResultListener.FAILED;
                            }
                        } else {
                            msg = getString(R.string.login_fail);
                            resultCode = OnLoginResultListener.FAILED;
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                        if (AppConfig.DEBUG) {
                            LogUtils.debug("TRLogin", "login completed, success = " + success + ", msg = " + msg);
                        }
                        if (hideActivity && !success) {
                            // resultSet is still false at this point, so the finish() override
                            // reports CANCELD rather than FAILED.
                            finish();
                        }
                        return obj;
                    }
                }).execute();
            }

            @Override
            public void onError(final int errorCode, final String message) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (AppConfig.DEBUG) {
                            LogUtils.debug("TRLogin", "LoginActivity 登录失败：errCode = " + errorCode
                                    + ", message = " + message);
                        }
                        setLoggingIn(false);
                        showToast(getString(R.string.login_fail));
                        resultCode = OnLoginResultListener.FAILED;
                        // In translucent mode there is no screen to retry from, so the activity
                        // closes; the finish() override reports a cancel.
                        if (hideActivity) {
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (AppConfig.DEBUG) {
                            LogUtils.debug("TRLogin", "LoginActivity 登录取消");
                        }
                        setLoggingIn(false);
                        resultCode = OnLoginResultListener.CANCELD;
                        if (hideActivity) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
        // The flag is updated even after destruction so that onClick stays consistent. The loading
        // view is only touched while the activity is alive.
        if (isActivityDestroyed()) {
            return;
        }
        if (loggingIn) {
            showLoadingView(getString(R.string.logging_in));
        } else {
            dismissLoadingView();
        }
    }

    private void finishWithResult(int resultCode) {
        Intent intent = getIntent();
        // FAILED and cancel both set RESULT_CANCELED and differ only in the code sent to
        // AccountManager. Any value other than SUCCESS or FAILED is reported as CANCELD.
        switch (resultCode) {
            case OnLoginResultListener.FAILED: {
                AccountManager.dispatchLoginResult(OnLoginResultListener.FAILED);
                setResult(RESULT_CANCELED, intent);
            }
            break;
            case OnLoginResultListener.SUCCESS: {
                AccountManager.dispatchLoginResult(OnLoginResultListener.SUCCESS);
                setResult(RESULT_OK, intent);
            }
            break;
            default:
                AccountManager.dispatchLoginResult(OnLoginResultListener.CANCELD);
                setResult(RESULT_CANCELED, intent);
                break;
        }
        if (AppConfig.DEBUG) {
            LogUtils.debug("TRLogin", "LoginActivity.finishWithResult:" + resultCode);
        }
        // Must be set before finish() so that the override does not send a second, cancel result.
        resultSet = true;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a provider's screen without success clears the loading view and the click
        // block. After success they stay until the sync answers.
        if (!loginSucceeded) {
            setLoggingIn(false);
        }
        if (AppConfig.DEBUG) {
            LogUtils.debug("TRLogin", "LoginActivity onResume");
        }
        if (hideActivity) {
            // In translucent mode the first resume starts login. A resume with pendingAction at 1
            // means the user came back without provider success, so the activity closes.
            switch (pendingAction) {
                case 0:
                    startLogin(5);
                    pendingAction = 1;
                    break;
                case 1:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 微博登录
        if (loginType == 2 && !AppUtils.isAppInstalled(this, "com.sina.weibo") && !loginSucceeded) {
            setLoggingIn(false);
        }
    }

    @Override
    public void finish() {
        // Covers every exit that skips finishWithResult, such as a provider error or a cancel in
        // translucent mode, so a listener always gets a result.
        if (!resultSet) {
            AccountManager.dispatchLoginResult(OnLoginResultListener.CANCELD);
            setResult(RESULT_CANCELED, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Used both before a new attempt and on destroy. Clearing the assist activity's pending
     * callback keeps it from calling back into an old provider.
     */
    private void release() {
        if (null != loginHandler) {
            loginHandler.release();
        }
        LoginAssistActivity.clearPendingCallback();
    }

    // 初始化登录 SDK，只执行一次
    public static void initLoginSdk() {
        // The flag becomes true only after Login.init returns, so an exception leaves it false and
        // the next call tries again.
        if (sdkInited) {
            return;
        }
        try {
            DefaultTaobaoAppProvider defaultTaobaoAppProvider = new DefaultTaobaoAppProvider();
            defaultTaobaoAppProvider.setNeedWindVaneInit(true);
            defaultTaobaoAppProvider.setIsTaobaoApp(false);
            defaultTaobaoAppProvider.setUseSeparateThreadPool(true);
            // Uses the application context, so the SDK does not hold a reference to this activity.
            Login.init(MelneTroApplication.getAppContext(), AppSettings.getTtid(), AppUtils.getVersionName(),
                    LoginEnvType.ONLINE, defaultTaobaoAppProvider);
            sdkInited = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionBarBackPressed() {
        super.onActionBarBackPressed();
    }
}
