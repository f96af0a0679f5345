/*
 * Static helpers that put a Taobao or Alipay login fragment into loginContainer under a fixed tag,
 * "aliuser_taobao_login" or "aliuser_alipay_login". The default variants show an existing hidden
 * fragment with that tag and otherwise add a new instance. The custom variants create the class
 * supplied by WidgetExtension.widgetExtension, remove any fragment already under the tag, then add
 * the new one. Callers pass the FragmentManager of an activity whose layout holds loginContainer.
 */
package com.ali.user.mobile.login.ui.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.login.ui.AlipayUserLoginFragment;
import com.ali.user.mobile.login.ui.TaobaoUserLoginFragment;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.WidgetExtension;

public class FragmentHelper {
	
	//切换淘宝
	public static void switchTaobaoFragment(FragmentManager mFragmentManager) {
		Fragment taobaoLoginFragment = mFragmentManager.findFragmentByTag("aliuser_taobao_login");
        // Only a hidden fragment is reused; with no fragment, or one already shown, a new instance
        // is added under the same tag.
        if (taobaoLoginFragment != null && taobaoLoginFragment.isHidden()) { 
        	// Plain commit throws if state was already saved, unlike the commitAllowingStateLoss
        	// used for adding.
        	mFragmentManager.beginTransaction().show(taobaoLoginFragment).commit(); 
        } else { 
        	BaseFragment mCurTaobaoLoginFragment = new TaobaoUserLoginFragment();
        	mFragmentManager.beginTransaction().add(R.id.loginContainer, mCurTaobaoLoginFragment, "aliuser_taobao_login").commitAllowingStateLoss();
        }
	}
	
	//切换淘宝，自定义Fragment
	public static void switchTaobaoCustomFragment(FragmentManager mFragmentManager) {
		try {
			// Reflection or cast failures jump to the catch, which prints them before anything is
			// removed, so the container is left as it was.
			BaseFragment taobaoLoginFragment = (BaseFragment) WidgetExtension.widgetExtension.getFullyCustomizeLoginFragment().newInstance();
			Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_taobao_login");
			// Any fragment under the tag is removed rather than shown, so each call yields a fresh
			// instance.
			if (fragment != null) {
				mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			}

			mFragmentManager.beginTransaction()
					.add(R.id.loginContainer, taobaoLoginFragment,
							"aliuser_taobao_login")
					.commitAllowingStateLoss();
		} catch(Exception e) {e.printStackTrace();}
	}
	
	//切换支付宝，默认Fragment
	public static void switchAlipayDefault(FragmentManager mFragmentManager) {
		Fragment mCurrentTaobaoFragment = mFragmentManager.findFragmentByTag("aliuser_alipay_login");        
        // Same reuse rule as the Taobao case: only a hidden fragment is shown again.
        if (mCurrentTaobaoFragment != null && mCurrentTaobaoFragment.isHidden()) { 
        	mFragmentManager.beginTransaction().show(mCurrentTaobaoFragment).commit(); 
        } else { 
        	AlipayUserLoginFragment mCurFragment =  new AlipayUserLoginFragment();
			// An exception from adding is swallowed without any logging.
			try { 
				mFragmentManager
						.beginTransaction()
						.add(R.id.loginContainer, mCurFragment,
								"aliuser_alipay_login").commitAllowingStateLoss(); 
			} catch (Exception e) { } 
        }
	}
	
	//切换支付宝，自定义Fragment
	public static void switchAlipayCustom(FragmentManager mFragmentManager) {
		try {
			// As in the Taobao custom case, a failure here is printed and the existing fragment
			// stays in place.
			BaseFragment alipayLogin = (BaseFragment) WidgetExtension.widgetExtension.getFullyCustomizeAlipayFragment().newInstance();
			Fragment fragment = mFragmentManager.findFragmentByTag("aliuser_alipay_login");
			if (fragment != null) {
				mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			}

			mFragmentManager.beginTransaction().add(R.id.loginContainer, alipayLogin, "aliuser_alipay_login").commitAllowingStateLoss();
		} catch (Exception e) {e.printStackTrace();}
	}
}
