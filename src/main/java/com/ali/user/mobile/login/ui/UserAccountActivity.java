/*
 * Hosts the account login screen: on creation and on each new intent it replaces any fragment
 * tagged "aliuser_account_login" in loginContainer with either a fully customized fragment class
 * from AliUserLogin's appearance extensions or the default AccountFragment. The intent's
 * "key_loginParam" JSON string is handed to that fragment as an argument. A LoginParam held in a
 * field is written as JSON on state save and parsed back in onCreate and onRestoreInstanceState.
 * Back presses send a local cancel broadcast before finishing, and destruction sends
 * RESET_LOGIN_STATUS. Most lifecycle callbacks swallow throwables, and onStart finishes the
 * activity if the base onStart throws.
 */
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ali.user.mobile.app.common.init.SDKReport;
import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.security.ui.R;
import com.alibaba.fastjson.JSON;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;

public class UserAccountActivity extends BaseFragmentActivity {

    private static final String TAG = "UserAccountActivity";
    private FragmentManager     mFragmentManager;
    
    /**
     * Action of the local broadcast sent from onDestroy; public so receivers can register for the
     * same string.
     */
    public static final String  RESET_LOGIN_STATUS = "NOTIFY_LOGIN_STATUS_RESET";
    
    //登录组件配置
    private LoginParam          mLoginParam;
    /**
     * Bundle key under which mLoginParam is kept as a JSON string across state saves.
     */
    private static final String KEY_LOGIN_PARAM = "aliuser_loginparam";
    /**
     * Passed to the account fragment as the "startTime" argument; only the default-fragment branch
     * of openFragmentByAppId assigns it.
     */
    private long                startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any read of it inside the base onCreate already sees
        // true.
        isLoginObserver = true;
        super.onCreate(savedInstanceState);
        UTAnalytics.getInstance().getDefaultTracker().skipPage(this);
        
        // A missing or empty saved string leaves mLoginParam null, and a JSON parse failure is
        // ignored the same way.
        if(savedInstanceState != null) {
            String param = savedInstanceState.getString(KEY_LOGIN_PARAM);
            if(!TextUtils.isEmpty(param)) {
                try {
                	mLoginParam = JSON.parseObject(param, LoginParam.class);
                } catch (Exception e) {}
            }
        }
        
        // Must be set before openFragmentByAppId, which reads it in both branches.
        mFragmentManager = getSupportFragmentManager();

        // The transactions committed here run later on the main thread, after setContentView below
        // has inflated loginContainer.
        openFragmentByAppId(getIntent());
        
        SDKReport.getInstance().reportAlipayInfo();
        
        setContentView(R.layout.user_login_fragment);
    }
    
    /**
     * Picks the fragment class: the fully customized class when the extensions supply one, else
     * AccountFragment. Both branches remove any fragment under the shared tag before adding the
     * new one. Arguments are set only when "key_loginParam" parses to a non-null LoginParam; for
     * example, an intent without that extra yields a fragment with no arguments.
     */
    private void openFragmentByAppId(Intent intent) {
    	LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
    	if(mAppreanceExtentions != null && mAppreanceExtentions.getFullyCustomizeAccountFragment() != null){
    		try {
				// Needs a public no-arg constructor; a reflection, cast or JSON failure in this
				// block goes to the catch below and the add is skipped.
				BaseFragment accountFragment = (BaseFragment) mAppreanceExtentions.getFullyCustomizeAccountFragment().newInstance();
				Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_account_login");
	            if (fragment != null) {
	                // commitAllowingStateLoss lets this run after state was saved, as can happen
	                // from onNewIntent, but the change is then not in the saved state.
	                mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
	            }
	            
		    	if (intent != null){
		    	    String paramStr = intent.getStringExtra("key_loginParam");
		    	    if(!TextUtils.isEmpty(paramStr)) {
		    	        LoginParam param = JSON.parseObject(paramStr, LoginParam.class);
		    	        if (param != null){
		    	            Bundle fragmentArgs = new Bundle();
		    	            fragmentArgs.putBoolean("ut_from_register", intent.getBooleanExtra("ut_from_register", false));
		    	            fragmentArgs.putLong("startTime", startTime);
		    	            fragmentArgs.putSerializable("key_loginParam", paramStr);
		    	            accountFragment.setArguments(fragmentArgs);
		    	        }
		    	    }
		    	}
	            
	            mFragmentManager.beginTransaction().add(R.id.loginContainer, accountFragment, "aliuser_account_login").commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	} else {
    		BaseFragment accountFragment = new AccountFragment();
	        
	        Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_account_login");
	        if (fragment != null) {
	            mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
	        }
	
	        if (intent != null){
	            String paramStr = intent.getStringExtra("key_loginParam");
	            if(!TextUtils.isEmpty(paramStr)) {
	                LoginParam param = null;
					// Here a malformed JSON string only leaves param null, and the fragment is
					// still added, without arguments.
					try {
						param = JSON.parseObject(paramStr, LoginParam.class);
					} catch (Exception e) {}
	                if (param != null){
	                    Bundle fragmentArgs = new Bundle();
	                    fragmentArgs.putBoolean("ut_from_register", intent.getBooleanExtra("ut_from_register",false));
	                    // Taken just before the fragment is added, so the fragment receives the
	                    // moment its arguments were built.
	                    startTime = System.currentTimeMillis();
	                    fragmentArgs.putLong("startTime", startTime);
	                    fragmentArgs.putString("key_loginParam", paramStr);
	                    accountFragment.setArguments(fragmentArgs);
	                }
	            }
	        }
	        
	        mFragmentManager.beginTransaction().add(R.id.loginContainer, accountFragment, "aliuser_account_login").commitAllowingStateLoss();
    	}
    }
    
    private void sendCancelBroadcast() {
        Intent intent = new Intent(RESET_LOGIN_STATUS);
        // sendBroadcast returns whether any receiver was registered for the action, and that
        // result is only logged.
        boolean succ = LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        TLogAdapter.i(TAG, "send RESET_LOGIN_STATUS, sendResult=" + succ);
    }
    
    @Override
    protected void onStart() {
        // Any throwable from the base onStart finishes the activity instead of letting it
        // propagate.
        try {
            super.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent rebuilds the account fragment with that intent's parameters, replacing
        // the current one.
        openFragmentByAppId(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the account fragment and only while it is visible; a hidden or absent
        // fragment never gets them.
        Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_account_login");
        if (fragment != null && fragment.isVisible()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when set, and serialization failures are ignored, so the key may be absent
        // on restore.
        if(mLoginParam != null) {
            try {
                outState.putString(KEY_LOGIN_PARAM, JSON.toJSONString(mLoginParam));
            } catch (Exception e) {}
        }
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and repeats its parse of the same key.
        if(savedInstanceState != null) {
            String param = savedInstanceState.getString(KEY_LOGIN_PARAM);
            if(!TextUtils.isEmpty(param)) {
                try {
                	mLoginParam = JSON.parseObject(param, LoginParam.class);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            // Reported before super.onPause; a throwable from either is printed and swallowed.
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
            super.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The broadcast is sent before the fields are cleared and before super.onDestroy runs.
            sendCancelBroadcast();
            mFragmentManager = null;
            mLoginParam = null;
            super.onDestroy();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop a fragment back stack; it always cancels the login and finishes the
        // activity.
        TBS.Page.buttonClicked("Button_back");
        finishCurrentAndNotify();
    }
    
    public void finishCurrentAndNotify() {
        // notify login cancle
        Intent intent = new Intent("com.ali.user.sdk.login.CANCEL");
        // Receivers of this action learn the login was cancelled; the result only records whether
        // any were registered.
        boolean result = LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        dismissProgressDialog();
        TLogAdapter.d(TAG, "notify login cancle : LOGIN_NOTIFY_BIZ. sendResult=" + result);
        finish();
    }

	public LoginParam getLoginParam() {
		return mLoginParam;
	}

	public void setLoginParam(LoginParam loginParam) {
		this.mLoginParam = loginParam;
	}
    
}
