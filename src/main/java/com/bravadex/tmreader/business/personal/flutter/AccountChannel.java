/*
 * Bridges the Flutter personal page to native account features: it answers login-status and login
 * requests, opens native screens for profile, purchases, new-user activity, feedback, store
 * rating, QR scan and developer mode, and pushes account and feedback red-dot changes back to
 * Flutter. The constructor registers two listeners, and onRelease unregisters them. Between those
 * calls, any account change or "feedback" red-dot change reaches Flutter through notifyMethod.
 */
package com.bravadex.tmreader.business.personal.flutter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravadex.android.nav.Nav;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.feedback.FeedBackActivity;
import com.bravadex.tmreader.business.personal.RechargeHistoryActivity;
import com.bravadex.tmreader.business.personal.UserProfileActivity;
import com.bravadex.tmreader.business.personal.newuser.view.NewUserActivity;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.AccountSync;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.openapp.OpenAppUrls;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.ui.reddot.RedDotManager;
import com.bravadex.tmreader.ui.reddot.RedDotNode;
import com.bravadex.tmreader.ui.reddot.RedDotObserver;
import com.melnetro.android.main.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountChannel extends BaseChannelHandler {
    private Context mContext;
    private OnAccountStatusChangedListener accountListener;
    private RedDotObserver feedbackListener;

    /**
     * Registering listeners here ties their lifetime to this handler, so onRelease must run to
     * detach them from the account manager and the red-dot manager.
     */
    public AccountChannel(Context context) {
        mContext = context;
        accountListener = new OnAccountStatusChangedListener() {
            @Override
            public void onAccountChanged(Account account, Account account1) {
                // No payload is sent, so Flutter is expected to call getLoginStatus again to read
                // the new state.
                notifyMethod("onAccountChange", null);
            }
        };
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);
        // A refresh is requested right after the listener is attached, so a changed account from
        // that refresh is reported to Flutter through the listener.
        AccountSync.getInstance().refreshAccount(null);

        feedbackListener = new RedDotObserver() {
            @Override
            public void onRedDotChanged(RedDotNode node, boolean on) {
                String feedbackKey = "feedback";
                // The observer is registered for "feedback", and the key is checked again so that
                // only that node's state reaches Flutter as a boolean.
                if (feedbackKey.equals(node.getKey())) {
                    notifyMethod("onFeedbackTipChange", on);
                }
            }
        };
        RedDotManager.getInstance().addObserver("feedback", feedbackListener);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if ("getLoginStatus".equals(call.method)) {
            getLoginStatus(result);
        } else if ("login".equals(call.method)) {
            login(result);
        } else if ("openUserProfile".equals(call.method)) {
            openUserProfile(result);
        } else if ("openPurchaseRecord".equals(call.method)) {
            openPurchaseRecord();
        } else if ("openNewUserActivity".equals(call.method)) {
            openNewUserActivity();
        } else if ("openFeedback".equals(call.method)) {
            openFeedback();
        } else if ("openCommentApp".equals(call.method)) {
            openCommentApp();
        } else if ("openQrScan".equals(call.method)) {
            openQrScan();
        } else if ("openDebugMode".equals(call.method)) {
            openDebugMode();
        }
    }

    /**
     * Replies with a JSON string rather than a map; "isLogin" is always present, and the profile
     * fields are added only when an account object exists, so a null account yields just
     * {"isLogin":...}.
     */
    private void getLoginStatus(MethodChannel.Result result) {
        AccountService accountService = AccountManagerHolder.getAccountManager();
        Account account = accountService.getAccount();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isLogin", accountService.isLoggedIn());
            if (null != account) {
                jsonObject.put("userId", account.uid);
                jsonObject.put("displayName", account.displayName);
                jsonObject.put("portraitUri", account.portraitUri);
                jsonObject.put("portraitUri2", account.portraitUri2);
            }
            result.success(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies asynchronously from the login listener; a code of 0 succeeds with true, and any
     * other code becomes the error code string, e.g. 3 gives error "3" with message
     * "login_failed".
     */
    private void login(final MethodChannel.Result result) {
        LoginOptions loginOptions = new LoginOptions.Builder().build();
        AccountManagerHolder.getAccountManager().login(mContext, loginOptions, new OnLoginResultListener() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    result.success(true);
                } else {
                    result.error("" + code, "login_failed", null);
                }
            }
        });
        // This event is recorded as soon as login starts, not when its result arrives.
        StatisticsHelper.UTRecordApi.recordEvent("HomePersonalState", "cl_login");
    }

    /**
     * The reply is an empty string sent right after the screen is launched, so it signals only
     * that the request was handled.
     */
    private void openUserProfile(final MethodChannel.Result result) {
        ActivityUtils.startActivityFromContext(mContext, new Intent(mContext, UserProfileActivity.class));
        ActivityUtils.transitionRight();
        StatisticsHelper.UTRecordApi.recordEvent("HomePersonalState", "cl_account_detail");
        result.success("");
    }

    private void openPurchaseRecord() {
        // The URL and title are read inside the task, so they are resolved only when runAfterLogin
        // runs it.
        Runnable task = new Runnable() {

            @Override
            public void run() {
                final String url = APIConstants.getPurchaseHistoryUrl();
                final String title = mContext.getString(R.string.purchase_record_title);
                BrowserActivity.startWithClass(mContext, RechargeHistoryActivity.class, url, title, true);
            }
        };
        AccountHelper.runAfterLogin(mContext,task);
    }

    /**
     * When logged out, this only starts login with no result listener, so the new-user screen is
     * not opened by this code after login succeeds.
     */
    private void openNewUserActivity(){
        if (AccountManagerHolder.getAccountManager().isLoggedIn()){
            NewUserActivity.start(mContext);
            StatisticsHelper.UTRecordApi.recordEvent("HomePersonalState", "cl_activity_center");
        }else {
            LoginOptions loginOptions = new LoginOptions.Builder().build();
            AccountManagerHolder.getAccountManager().login(mContext, loginOptions);
        }
    }

    private void openFeedback(){
        ActivityUtils.startActivityFromContext(mContext, new Intent(mContext, FeedBackActivity.class));
        ActivityUtils.transitionRight();
    }

    private void openCommentApp() {
        boolean startSuccess = false;
        try {
            Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
            startSuccess = ActivityUtils.startActivityFromContext(mContext, new Intent(Intent.ACTION_VIEW, uri));
            ActivityUtils.transitionNone();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The toast covers both a false return from the launch and an exception thrown before
        // startSuccess was set.
        if(!startSuccess){
            ToastHelper.showText(mContext.getResources().getString(R.string.no_app_market));
        }
    }

    private void openQrScan(){
        Nav.from(mContext).toUri(OpenAppUrls.QrCodeUrls.qrCodeScanUrl);
        ActivityUtils.transitionNone();
    }

    private void openDebugMode() {
        Nav.from(mContext).toUri(OpenAppUrls.DeveloperUrls.developerMainUrl);
    }

    @Override
    protected void onRelease() {
        // Each listener is removed and then nulled, so a second release finds null and does
        // nothing.
        if (accountListener != null) {
            AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);
            accountListener = null;
        }

        if (feedbackListener != null) {
            RedDotManager.getInstance().removeObserver("feedback", feedbackListener);
            feedbackListener = null;
        }
    }
}
