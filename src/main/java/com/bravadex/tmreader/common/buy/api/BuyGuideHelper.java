/*
 * Puts a purchase behind three gates, then launches BuyAssistActivity. The first time any buy is
 * attempted, a full-screen guide overlay is shown and that purchase is dropped. Later calls check
 * the network, then login: a logged-out user is sent to login and the purchase resumes only on a
 * zero result. A static weak reference to the helper showing the overlay lets the static
 * isGuideShowing dismiss it from outside the instance.
 */
package com.bravadex.tmreader.common.buy.api;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.reader.systembar.ReaderConfig;
import com.melnetro.android.main.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class BuyGuideHelper {

	private BaseActivity mActivity;
	private View guideView;

	/**
	 * Set only while an overlay is on screen and cleared when it is hidden; weak, so this static
	 * field alone does not keep the helper and its activity alive.
	 */
	private static Reference<BuyGuideHelper> guideRef;

	/**
	 * 若购买引导正在显示则将其关闭
	 * @return 是否关闭了引导
	 */
	public static boolean isGuideShowing() {
		// Despite its name this hides the guide: it returns true only when a live helper still had
		// an overlay to remove, and false once the helper has been collected.
		if (guideRef != null) {
			BuyGuideHelper helper = guideRef.get();
			if(helper != null){
                return helper.hideBuyGuide();
            }
		}
		return false;
	}

	public static void destroy() {
		// Only drops the static reference; an overlay that is still attached stays on screen.
		guideRef = null;
	}

	/**
	 * @param activity 用于显示引导和发起购买的页面
	 */
	public BuyGuideHelper(BaseActivity activity) {
		this.mActivity = activity;
	}

	/**
	 * 发起购买，不使用夜间模式
	 * @param buyInfo  购买信息
	 * @param listener  购买回调接口
	 * @param channel  来源信息
	 */
	public void buy(BuyInfo buyInfo, BuyListener listener, String channel) {
		buyWithOptions(buyInfo, listener, false, channel);
	}

	/**
	 * 可以配置特殊的信息，比如是否打开夜间模式
	 * @param buyInfo  购买信息
	 * @param listener  购买回调接口
	 * @param nightMode  夜间模式
	 * @param channel  来源信息
	 */
	public void buyWithOptions(final BuyInfo buyInfo, final BuyListener listener,final boolean nightMode, final String channel) {
		// When the overlay is shown, the requested purchase is abandoned, so the user has to start
		// the buy again after dismissing it.
		if (showBuyGuide()) {
			return;
		}

		if (!DisplayUtil.isNetworkConnected(mActivity)) {
			ToastHelper.show(R.string.network_error_text);
			return;
		}

		final AccountService accountService = AccountManagerHolder.getAccountManager();
		AccountHelper.getUserId();
		OnLoginResultListener loginListener = new OnLoginResultListener() {
			@Override
			public void onResult(int result) {
				// Only a result of 0 continues to the purchase; any other result ends the flow
				// without a callback to the BuyListener.
				if (result == 0) {
					AccountHelper.getUserId();
					startBuyAssist(buyInfo, listener, nightMode, channel);
				}
			}
		};

		// A null account service skips the login step and falls to the account-type check. The
		// login-needed toast is posted 500 ms later on the main handler, separately from the login
		// call.
		if (accountService != null && !accountService.isLoggedIn()) {
			MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastHelper.show(R.string.view_need_login);
				}
			}, 500);
			LoginOptions options = new LoginOptions.Builder().setTransitionType(2).build();
			accountService.login(mActivity, options, loginListener);
		} else {
			if (AccountHelper.isAccountTypeValid()) {
				startBuyAssist(buyInfo, listener, nightMode, channel);
			} else {
				// Account type not valid: the purchase waits for auto-login and starts from the
				// same listener once it reports 0.
				AccountAutoLogin	.addLoginListener(mActivity, loginListener);
			}
		}
	}

	private boolean showBuyGuide() {
		// A stored value of -1 means the guide has never been shown; writing 1 before showing it
		// keeps it to one appearance for that stored setting.
		if (ReaderConfig.getBuyGuide(mActivity) == -1) {
			guideRef = new WeakReference<BuyGuideHelper>(this);
			ReaderConfig.setBuyGuide(mActivity, 1);
			final Window window = mActivity.getWindow();
			guideView = LayoutInflater.from(mActivity).inflate(R.layout.taobao_buy_guide, null);
			guideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideBuyGuide();
				}
			});
			// Added over the activity's content at MATCH_PARENT, so the whole screen is covered
			// and a tap anywhere on it hides the guide.
			window.addContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return true;
		}
		return false;
	}

	private boolean hideBuyGuide() {
		if (guideView != null) {
			guideView.setVisibility(View.GONE);
			// Removed from its parent as well as hidden, so the view is not left attached to the
			// window.
			ViewParent parent = guideView.getParent();
			if (parent != null && (parent instanceof ViewGroup)) {
				((ViewGroup) parent).removeView(guideView);
			}
			guideView = null;
			guideRef = null;
			return true;
		}
		return false;
	}

	//开始购买流程
	private void startBuyAssist(BuyInfo buyInfo, BuyListener listener, boolean nightMode, String channel) {
		if (mActivity == null) {
			return;
		}
		BuyAssistActivity.launch(mActivity, buyInfo, null, listener, nightMode, channel);
	}

}
