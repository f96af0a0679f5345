// Stand-in for the ali-user login SDK's Taobao account login fragment. The sign-in service can't
// be had, so it shows no form.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.base.BaseFragment;

public class TaobaoUserLoginFragment extends BaseFragment {
}
